package model;

/**
 * One stored row of ChatHistory; content holds the chosen app's package name.
 */
public class AssistantEntry {

    // -1 until the entry is stored
    public int id = -1;
    /**
     * Holds the chatContent column; each field mirrors the like-named column.
     */
    public String content;
    public String addInfo;
    public String createdOn;
    public int status;
    public String dateTime;
    public int whoIsFrom;
}
