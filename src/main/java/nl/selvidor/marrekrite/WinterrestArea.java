/*
 * Holds a named polygon and its kind, plus a marker that starts null. Integer type 0 becomes AREA
 * and every other value becomes BORDER, so for example type 1 or -1 both give BORDER.
 */
package nl.selvidor.marrekrite;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;

public class WinterrestArea
{
    public final String name;
    public final WinterrestAreaType type;
    public final PolygonOptions polygon;

    public Marker marker = null;

    public WinterrestArea( String name, int type, PolygonOptions polygon )
    {
        this.name = name;
        this.type = (type == 0) ? WinterrestAreaType.AREA : WinterrestAreaType.BORDER;
        this.polygon = polygon;
    }

}
