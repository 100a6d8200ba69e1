// A small app for trying the start: a list of the company's tasks.
Config.appid = "Tasks";
Config.version = "1";
Config.title = "Tasks";
Config.tables["item"] = 'id;name;done INTEGER';

function main() {
	Toolbar.setTitle("Tasks");
	List.setEmpty("No tasks");
	List.bindItems("item", "name", null, null);
	List.show();
}
