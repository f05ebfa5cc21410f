/*
 * Shows selling points as list rows, sorted by name, and gives an alphabetical section index for
 * fast scrolling. The constructor sorts the list it receives in place, then builds three lookups
 * in order: first letter to section number, row position to section, and section to its first row.
 * getView fills each row from the sorted list, and the three SectionIndexer methods only read the
 * prebuilt lookups.
 */
package nl.selvidor.marrekrite;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ArrayAdapterItem extends ArrayAdapter<Sellingpoint> implements SectionIndexer {

	List<Sellingpoint> data = null;
	HashMap<String, Integer> sectionsMap = new HashMap<String, Integer>();
	ArrayList<String>  sectionsList      = new ArrayList<String>();
	ArrayList<Integer> sectionForPosition= new ArrayList<Integer>();
	ArrayList<Integer> positionForSection= new ArrayList<Integer>();

    Context mContext;
    int layoutResourceId;    

    public ArrayAdapterItem(
    Context mContext, int layoutResourceId, List<Sellingpoint> data
    ) {
        super(mContext, layoutResourceId, data);
        this.layoutResourceId  = layoutResourceId;
        this.mContext = mContext;
        this.data     = data;
        
        // Comparing case-insensitively keeps names with the same first letter together, e.g.
        // "aap", "Bos", "boot".
        Collections.sort(this.data, new Comparator<Sellingpoint>() {
        	@Override
        	public int compare(Sellingpoint lhs, Sellingpoint rhs) {
        		return lhs.name.compareToIgnoreCase(rhs.name);
        	}
		});
        
        // The first pass numbers sections by first appearance, so on sorted data they run
        // alphabetically; empty names get no section.
        for(int i=0; i<this.data.size(); i++) {
        	String objectString = this.data.get(i).name;
        	
        	if(objectString.length()>0) {
        		String firstLetter = (objectString.substring(0, 1)).toUpperCase();
        		
        		if(!sectionsMap.containsKey(firstLetter)) {
        			// The map size before the put is the next free number: "A" gets 0, then "B"
        			// gets 1.
        			sectionsMap.put(firstLetter, sectionsMap.size()); 
        			sectionsList.add(firstLetter);
        		}
        	}
        }
        
        // Adds exactly one entry per row, so this list lines up with data by index; a row with an
        // empty name maps to section 0.
        for(int i=0; i<this.data.size(); i++) {
        	String objectString = this.data.get(i).name;

        	if(objectString.length()>0) {
        		String firstLetter = (objectString.substring(0, 1)).toUpperCase();
        	
   	            if( sectionsMap.containsKey(firstLetter) ) sectionForPosition.add(sectionsMap.get(firstLetter));
                else                                       sectionForPosition.add(0);
        	} else sectionForPosition.add(0);
        }
        
        for(int i=0; i<sectionsMap.size(); i++) positionForSection.add(0);
        
        // For each section, takes the first row with that section. Example: "Anna", "Bert", "Bram"
        // give sectionForPosition [0,1,1] and positionForSection [0,1].
        for(int i=0; i<sectionsMap.size(); i++) {
        	for(int j=0; j<this.data.size(); j++) {
    			Integer section = sectionForPosition.get(j);
        		if(section==i) { positionForSection.set(i, j); break; }
        	}
        }
    }
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row  = convertView;
        
        // A recycled row is reused; a new one is inflated only when none is given, which needs
        // mContext to be an Activity.
        if(row == null) {
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            row  = inflater.inflate(layoutResourceId, parent, false);
        }
            
        Sellingpoint objectItem = data.get(position);
        
        ( (TextView) row.findViewById(R.id.name)).setText( objectItem.name );
        {
        	// The address shows as two lines: the street, then "zipcode, city".
        	String address = objectItem.address+ '\n' +objectItem.zipcode+ ", " +objectItem.city;
        	( (TextView) row.findViewById(R.id.address) ).setText( address );
        }
        
        return row;
    }


	@Override
	public int getPositionForSection(int section) {
		// Section must be below the number of letters, or get throws IndexOutOfBoundsException.
		return positionForSection.get(section);
	}


	@Override
	public int getSectionForPosition(int position) {
		// Position must be a valid row index; the list holds one entry per row.
		return sectionForPosition.get(position);
	}


	@Override
	public Object[] getSections() {
		// The letters come in section-number order, matching the indexes used above.
		return sectionsList.toArray();
	}
}
