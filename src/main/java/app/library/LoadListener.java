/*
 * Receives a loaded app configuration together with the page that requested it.
 */
package app.library;

import app.account.PageState;

public interface LoadListener {

	public abstract void onLoaded(AppConfig script, PageState pageState);

}
