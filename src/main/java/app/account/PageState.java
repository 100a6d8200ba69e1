/*
 * Describes one navigation target: its app, the function call to run, an argument and the selected
 * row position. It can carry an ordered history of function calls, which next, previous and
 * getPositionText use to step through sibling pages. Entries are matched by baseName rather than
 * exact text.
 */
package app.account;

import app.resources.ResourceHelper;

import com.rennevan.R;

import java.util.ArrayList;

public class PageState {
    private ArrayList history ;
    public String pageName ;
    public String function ;
    public String argument ;

    public Object payload ;

    public int position ;
    public PageState() {
        history = new ArrayList() ;
    }

    public PageState(String pageName, String function)
    {
        history = new ArrayList() ;
        this.pageName = pageName ;
        this.function = function ;
    }

    public PageState(AppController controller, String functionCall, String argument) {
        this.history = new ArrayList();
        // The controller resolves the page name from the call; for example, Sales.list() gives
        // Sales.
        this.pageName = controller.getPageName(functionCall);
        this.function = functionCall;
        this.argument = argument;
    }
    /**
     * Cuts at the first comma, else at the first ')', when either lies past index 0. For example,
     * view(12,3) and view(12) both give view(12, so calls sharing their first argument match.
     */
    private static String baseName(String a) {
        int comma = a.indexOf(',');
        if (comma > 0)
            return a.substring(0, comma);
        int paren = a.indexOf(')');
        if (paren > 0)
            return a.substring(0, paren);
        return a;
    }

    private int indexOfCurrent() {
        int len = history.size() ;
        String function = baseName(this.function) ;
        for ( int i = 0; i < len; i++ ) {
            if (function.equals(baseName((String) history.get(i)))) return i ;
        }

        // Not found in the history
        return -1 ;
    }

    public  boolean hasNext() {
        return this.next() != null ;
    }

    public  boolean hasPrevious() {
        return this.previous() != null ;
    }

    public String next() {
        int  len = history.size() , position =  indexOfCurrent() ;
        // When the current call is not in the history, position is -1 and the first entry counts
        // as next; at the last entry the result is null.
        if ( len > 0 &&  position < --len )
            return (String) history.get( position + 1 ) ;
        else
            return null ;
    }


    public String getPositionText() {
        if ( history.size() == 0 )
            return "" ;

        int position = indexOfCurrent() + 1; // Shown to the user starting at one
        int len = history.size();

        // A call not in the history shows as 0 of the history size.
        return position + " "+ ResourceHelper.getStringSafe(R.string.of_are_expression) + " " + len;
    }


    public String previous() {
        int  position =  indexOfCurrent() ;
        // Neither the first entry nor a call missing from the history has a previous.
        if ( position  > 0 )
            return (String) history.get( position - 1 );
        else
            return null ;
    }


    public boolean hasHistory() {
        return history.size() > 0 ;
    }


    public boolean isSameAs(PageState old) {
        // Page name and function are compared ignoring case; argument, position and history play
        // no part.
        return old != null && old.pageName.equalsIgnoreCase(this.pageName) && old.function.equalsIgnoreCase(this.function) ;
    }


    /** Points this state at another function call and resets the position. */
    public void setPage(AppController controller, String functionCall) {
        this.pageName = controller.getPageName(functionCall);
        function = functionCall ;
        position = 0 ;
    }


    public void setHistory(ArrayList history) {
        this.history = history ;
    }
}
