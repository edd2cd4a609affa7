package com.ec.rpc.event;

/**
 * The type Index job event.
 */
public class IndexJobEvent {

  /**
   * Available STATUS of index job
   */
  public enum STATUS {

    /**
     * Statuses are stored as given; no transition order between them is enforced here.
     */
    QUEUED, INPROGRESS, COMPLETED, ERROR
  }

  String model;
  STATUS status;

  /**
   * Instantiates a new Index job event.
   *
   * @param model
   *            the model
   * @param status
   *            the STATUS
   */
  public IndexJobEvent(String model, STATUS status) {

    this.model = model;
    this.status = status;
  }

  /**
   * Gets model.
   *
   * @return the model
   */
  public String getModel() {
    return model;
  }

  /**
   * Gets status.
   *
   * @return the status
   */
  public STATUS getStatus() {
    return status;
  }
}
