// Built in: the Home app (AppLoader loads it from the assets, home.<language>.js after it holds
// its texts). The Java side opens Home.signIn() when no one is signed in, Signin.enterPassword(),
// Signin.enterTwoFa(), Signin.enterRecovery() and ChangePassword.enterNew() on the sign-in
// server's answers, Home.applist(), Home.changePassword() and Home.resetPassword(url, token) from
// a password link. Fields are read back with List.getValue once the user has edited them.
Config.appid = "Home";
Config.version = "1";
Config.title = "Home";

var Home = {};
var Signin = { email: "", password: null };
var ChangePassword = {};

function _page(title, rows) {
	Toolbar.setTitle(title);
	List.addItems(rows);
	List.show();
}

function _field(style, id, label) {
	return { editStyle: style, id: id, label: label, value: "" };
}

function _action(label, call) {
	return { type: 1, label: label, onclick: call };
}

// ---------------------------------------------------------------- sign-in

Home.signIn = function () {
	var email = _field("email", "email", Home.text.email);
	email.value = Signin.email;
	_page(Home.text.signIn, [
		email,
		_action(Home.text.next, "Signin.submitEmail()"),
		_action(Home.text.signUp, "Home.signUp()")
	]);
};

// The first page of every app, under a page opened at start (a password link): the sign-in
function main() {
	Home.signIn();
}

// The server for the address is looked up, then it asks for what it needs
Signin.submitEmail = function () {
	Signin.email = List.getValue("email") || "";
	Signin.password = null;
	App.signIn(Signin.email, null, null);
};

Signin.enterPassword = function () {
	_page(Home.text.signIn, [
		{ type: 11, label: Home.text.email, value: Signin.email },
		_field("password", "password", Home.text.password),
		_action(Home.text.signIn, "Signin.submitPassword()"),
		_action(Home.text.forgotPassword, "Signin.forgotPassword()")
	]);
};

Signin.submitPassword = function () {
	Signin.password = List.getValue("password") || "";
	App.signIn(Signin.email, Signin.password, null);
};

Signin.enterTwoFa = function () {
	_page(Home.text.twoFa, [
		_field("numeric", "code", Home.text.code),
		_action(Home.text.signIn, "Signin.submitTwoFa()")
	]);
};

Signin.submitTwoFa = function () {
	App.signIn(Signin.email, Signin.password, List.getValue("code") || "");
};

Signin.forgotPassword = function () {
	App.forgotPassword(Signin.email);
};

Signin.enterRecovery = function () {
	_page(Home.text.recovery, [
		{ type: 11, label: Home.text.email, value: Signin.email },
		_field("numeric", "code", Home.text.code),
		_action(Home.text.next, "Signin.submitRecovery()")
	]);
};

// The recovery code goes without a password; the server then asks for a new password
Signin.submitRecovery = function () {
	App.signIn(Signin.email, null, List.getValue("code") || "");
};

// ---------------------------------------------------------------- sign-up

Home.signUp = function () {
	_page(Home.text.signUp, [
		_field("email", "email", Home.text.email),
		_field("password", "password", Home.text.password),
		_field("text", "company", Home.text.company),
		_action(Home.text.signUp, "Home.submitSignUp()")
	]);
};

Home.submitSignUp = function () {
	App.signUp(List.getValue("email") || "", List.getValue("password") || "", List.getValue("company") || "");
};

// ---------------------------------------------------------------- passwords

// After a CHANGEPASSWORD answer: the server knows the user by the token it sent
ChangePassword.enterNew = function () {
	_page(Home.text.newPassword, [
		_field("password", "newpassword", Home.text.newPassword),
		_action(Home.text.save, "ChangePassword.submitNew()")
	]);
};

ChangePassword.submitNew = function () {
	App.changePassword(null, List.getValue("newpassword") || "");
};

Home.changePassword = function () {
	_page(Home.text.changePassword, [
		_field("password", "curpassword", Home.text.currentPassword),
		_field("password", "newpassword", Home.text.newPassword),
		_action(Home.text.save, "Home.submitPassword()")
	]);
};

// App.changePassword(current password, new password)
Home.submitPassword = function () {
	App.changePassword(List.getValue("curpassword") || "", List.getValue("newpassword") || "");
};

// From a password link (url: the server, token: the code it sent): the code is signed in with
// the address, as a recovery code is
Home.resetPassword = function (url, token) {
	Signin.code = token;
	var email = _field("email", "email", Home.text.email);
	email.value = Signin.email;
	_page(Home.text.newPassword, [
		email,
		_action(Home.text.next, "Home.submitReset()")
	]);
};

Home.submitReset = function () {
	Signin.email = List.getValue("email") || "";
	App.signIn(Signin.email, null, Signin.code);
};

// ---------------------------------------------------------------- apps

Home.applist = function () {
	var apps = JSON.parse(App.getList());
	var rows = [];
	for (var i = 0; i < apps.length; i++) {
		var app = apps[i];
		rows.push({ type: 1, label: app.name, onclick: "App.openApp(" + JSON.stringify(app.id) + ")",
			style: app.icon ? "icon:" + app.icon : undefined });
	}
	Toolbar.addButton(Home.text.changePassword, "Home.changePassword()");
	Toolbar.addButton(Home.text.signOut, "App.signOut()");
	List.setEmpty(Home.text.noApps);
	_page(Home.text.apps, rows);
};
