/*
 * Pairs a page title with its contents, both fixed at construction.
 */
package nl.selvidor.marrekrite;

public class WebContent
{
    public final String title;
    public final String contents;

    public WebContent( String title, String contents )
    {
        this.title = title;
        this.contents = contents;
    }
}
