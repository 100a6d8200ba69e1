/*
 * Back-navigation stack of PageState entries, held in a list whose last element is the top. push
 * ignores null and any state equal to the top, so repeated renders do not pile up. canGoBack needs
 * at least two entries.
 */
package app.account;

import java.util.ArrayList;

class NavigationStack {

    private ArrayList pages ;
    public NavigationStack() {
        pages = new ArrayList() ;
    }

    public void push(PageState requestedPage) {
        if (requestedPage != null && !requestedPage.isSameAs(peek())) {
            pages.add(requestedPage);
        }
    }


    public boolean canGoBack() {
        return pages.size() > 1;
    }

    public void clear() {
        pages.clear();
    }

    public void pop() {
        // Removes all but the bottom entry; on an empty stack the count is -1 and nothing is
        // removed.
        removeLast(pages.size()-1);
    }

    public int size() {
        return pages.size();
    }

    public PageState peek() {
        if (pages.size() > 0)
            return (PageState) pages.get(pages.size() - 1);
        else
            return null;
    }

    public void resetFirst() {
        if (pages.size() > 0 )  {
            PageState first = (PageState) pages.get(0) ;
            if (first.function != "main()")
                first.function = "main()" ;
        }
    }

    public boolean isEmpty() {
        return pages.isEmpty() ;
    }

    /** Removes the given number of pages from the top, if the stack holds that many. */
    public void removeLast(int number) {
        // A count larger than the size removes nothing at all, not even part of it.
        if (number > pages.size())
            return ;
        for (int i = 0; i < number; i++) {
            pages.remove(pages.size() - 1) ;
        }
    }

    public void setPosition( int position) {
        PageState previousState = peek() ;
        if (previousState != null)
            previousState.position = position ;
    }
}
