/*
 * Four kinds of message that FormListener.showMessage receives with its text.
 */
package app.form;

public enum MessageType
{
  INFO,
  ERROR,
  PROGRESS,
  TOOLBAR
}
