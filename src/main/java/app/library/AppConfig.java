/*
 * Parses an app script into its id, version, title and table schemas by scanning for Config
 * assignments. The private constructor prepends the include script and runs each reader on the
 * result. parse returns null when the id or version is missing. Each reader starts a new scanner
 * at the start of the text, so only the first match of each key counts.
 */
package app.library;

import app.data.TableSchema;
import app.storage.FileUtils;

import java.util.ArrayList;

public class AppConfig  {

	public String appId;
	public String version;
	public String title;
	public ArrayList tables;
	public String extraText;
	public boolean valid = true;
	public String script;
	
	
	private AppConfig(String script){
		
		// the include script is prepended, scriptOffset() corrects line numbers for it
		this.script = FileUtils.readAssetText("include.js") + "\r\n" + script;
		this.readAppId();
		this.readVersion();
		this.readTitle();
		// Tables are read last because each schema is built with the app id read above; without an
		// id the table list stays empty.
		this.readTables();
	} 
	
	public static AppConfig parse(String script){
		
		if (script == null)
			return null;
		
		AppConfig config = new AppConfig(script);
		if (config.appId == null || config.version == null)
			return null;
		
		return config;
	}
    
    
    private void readAppId(){
    	
		// Config.appid = "message";
		
		ScriptScanner ss = new ScriptScanner(script);
		if (ss.consume("Config.appid"))
			appId = ss.readString();
    }
    
    private void readTables(){
    	
		// Config.tables["message"] = 'description TEXT, details TEXT, fromuid INTEGER REFERENCES system_user(uid), fromname TEXT, uids TEXT, rids TEXT, status INTEGER DEFAULT 0';

    	ScriptScanner ss = new ScriptScanner(script);
		tables = new ArrayList();
	
    	if (this.appId == null)
    		return;

		// Each pass reads a quoted name, skips to the next '=' and reads the quoted field list.
		// Any failure ends the loop and keeps the tables added so far.
		while (ss.consume("Config.tables[")) {
		
			String name = ss.readString();
			if (name == null)
				return;
			
			if (!ss.consume("="))
    			return;
			
			String fields = ss.readString();
			if (fields == null)
				return;
			
			TableSchema t = new TableSchema(this.appId, name, fields);
			tables.add(t);
		}					
    }
    
    private void readTitle(){
    	
		// Config.title = "";
		
		ScriptScanner ss = new ScriptScanner(script);
		if (ss.consume("Config.title"))
			title = ss.readString();
    }
    
    private void readVersion(){
    	
		// Config.version = "";
		
		ScriptScanner ss = new ScriptScanner(script);
		if (ss.consume("Config.version"))
			version = ss.readString();
    }
    
}
