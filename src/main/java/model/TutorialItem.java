/*
 * Title and description of one tutorial item, set once in the constructor with no setters.
 */
package model;

public class TutorialItem
{
    private String title;
    private String description;

    public TutorialItem(String title, String description)
    {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
