/*
 * The constructor sets title and url before onCreate reads them.
 */
package nl.selvidor.marrekrite;

public class SchadeMeldenActivity extends ReportDisturbanceActivity {
	public SchadeMeldenActivity() {
		title = "Schade melden";
		url = C.URL_UPLOAD;
	}
}
