/*
 * A String-to-String HashMap marked Serializable, with a fixed serialVersionUID.
 */
package nl.selvidor.marrekrite;

import java.io.Serializable;
import java.util.HashMap;

public class Storage extends HashMap<String, String> implements Serializable {
	private static final long serialVersionUID = 1L;
}
