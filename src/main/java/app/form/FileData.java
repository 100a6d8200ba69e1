/*
 * Plain holder for one stored file's fields, all public and mutable with no checks, so callers
 * fill and read them directly.
 */
package app.form;

/** A file row of system_files: its id, content or external url, and what it is linked to */
public class FileData
{
  /** Null for a new file; saveFile then sets the generated id */
  public String id;
  public byte[] data;
  public String mime;
  public String externalUrl;
  public String name;
  public String linkedTable;
  public String linkedRecId;
  public String planId;
  public String geo;
}
