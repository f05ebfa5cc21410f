/*
 * The two kinds WinterrestArea maps its integer type onto.
 */
package nl.selvidor.marrekrite;

public enum WinterrestAreaType
{
    AREA,
    BORDER
}
