package app.library;

/**
 * Scans forward only. position never moves back, so keys must be read in script order.
 */
public class  ScriptScanner{

	private String source;
	private int position;
	private char quote;
	public String token;
	
	
	public ScriptScanner(String text){
		source = text;
		position = 0;
	}
	
	
	private static int indexOfUnescaped(String str, char c, int start){
		
		/* in case we have escaped strings we must not get confused by: 

 			Config.layout = '{ 
       			"text1": { "type": "edit.text", "title": "Phone", "length": "'''+phone+'''" },
       			"text2": { "type": "edit.text", "title": "Address \e72", rows:3, "length": 100 }
   				 
      			"text3": { "type": "edit.text", "title": "test", "rows":3, "length": 100 }	 		
		 	
		 		if (true){
		 			print("Seite 1", 'small')
		 		
		 		}else{
		 			print("Seite 1", 'small')
		 		} 	 		
		 */
		
		int pos = str.indexOf(c, start);
		
		// A match directly after '\\' is skipped, unless it is the last character.
		if (pos > 0 && pos < str.length() - 1 && str.charAt(pos - 1) == '\\')  // we are bound to find a string character after the one we found
			return indexOfUnescaped(str, c, pos + 1);  
		
		return pos;
	}
	
	
	/**
	 * Matches anywhere after position, not only next. On a miss, position is unchanged.
	 */
	public boolean consume(String token){
		
		int pos = source.indexOf(token, position);
		if (pos == -1)
			return false;
		
		position = pos + token.length();
		this.token = token;
		
		return true;		
	}
	
	/**
	 * Expects position on the opening quote. A quote preceded by a backslash does not close the
	 * string.
	 */
	public boolean readUntilQuote(){
		
		int length = source.length();
		for(int i = position + 1; i < length; i++){
			
			if (source.charAt(i) == quote && source.charAt(i - 1) != '\\'){  // found the next, we are inside a string
				token = source.substring(position, i + 1);   // note the + 1, we want to include the delimiter here
				position = i + 1;
				return true;
			}
		}
	
		// with no delimiter, the actual token is hence one shorter, in fact there is no token
		token = source.substring(position);
		return false;
	}
	
	

	
	/**
	 * For Config.title = "Hi" this returns Hi. On failure it returns null, but position may
	 * already sit on the opening quote.
	 */
	public String readString(){
			
		if (!findQuoteStart())
			return null;
		
		if (!readUntilQuote())
			return null;

		// strip the quotes from the beginning and end
		return token.substring(1, token.length() - 1);
	}
	
	
	public boolean findQuoteStart(){
		
		int dquotestart = indexOfUnescaped(source, '"', position);   // look for the start of a double-quoted,
		int squotestart = indexOfUnescaped(source, '\'', position);  // as well as single-quoted string
		
		
		// Picks whichever quote kind appears first after position.
		if (squotestart == -1 && dquotestart > -1)
			quote = '"';
		
		else if (dquotestart > -1 && squotestart > -1 && dquotestart < squotestart)
			quote = '"';
		
		else if (dquotestart == -1 && squotestart > -1){
			quote = '\'';
			dquotestart = squotestart;
		}
		
		else if (squotestart > -1 && dquotestart > -1 && squotestart < dquotestart){
			quote = '\'';
			// dquotestart now holds the start of whichever string was chosen.
			dquotestart = squotestart;
		
		
		}else{
			token = source.substring(position);
			return false;
		}

		token = source.substring(position, dquotestart);
		position = dquotestart;
		
		return true;
	}
}
