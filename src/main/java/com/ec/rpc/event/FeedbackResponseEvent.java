package com.ec.rpc.event;

import android.content.SharedPreferences;

/**
 * The type Feedback response event.
 */
public class FeedbackResponseEvent {

  /**
   * Count is stored as given, with no range check.
   */
  private int count = 0;
  private String id;
  /**
   * Set only by the three-argument constructor; it is null otherwise, so receivers check it before
   * use.
   */
  private SharedPreferences.Editor editor;

  /**
   * Instantiates a new Feedback response event.
   *
   * @param id    the id
   * @param count the count
   */
  public FeedbackResponseEvent(String id, int count) {
    this.id = id;
    this.count = count;
  }

  /**
   * Instantiates a new Feedback response event.
   *
   * @param id     the id
   * @param count  the count
   * @param editor the editor
   */
  public FeedbackResponseEvent(String id, int count, SharedPreferences.Editor editor) {
    this.id = id;
    this.count = count;
    this.editor = editor;
  }

  /**
   * Gets id.
   *
   * @return the id
   */
  public String getId() {
    return id;
  }

  /**
   * Gets count.
   *
   * @return the count
   */
  public int getCount() {
    return count;
  }

  /**
   * Gets editor.
   *
   * @return the editor
   */
  public SharedPreferences.Editor getEditor() {
    return editor;
  }
}
