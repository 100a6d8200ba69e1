// Built in: the English texts of the Home app, put after home.js (and for any language that has
// no home.<language>.js of its own).
Home.text = {
	apps: "Apps",
	changePassword: "Change password",
	code: "Code",
	company: "Company",
	currentPassword: "Current password",
	email: "Email",
	forgotPassword: "Forgot password?",
	newPassword: "New password",
	next: "Next",
	noApps: "No apps",
	password: "Password",
	recovery: "Recovery code",
	save: "Save",
	signIn: "Sign in",
	signOut: "Sign out",
	signUp: "Create account",
	twoFa: "Verification code"
};
