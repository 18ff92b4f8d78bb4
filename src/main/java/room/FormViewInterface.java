/*
 * Operations a placed room item offers: id, seat count, table number, type, color, rotation,
 * setup, redraw, its View and a JSON form.
 */
package room;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public interface FormViewInterface {
	
	public void setId(long id);
	
	public void setPeople(int t);
	
	public void init(boolean function);
	
	public void rotate();
	
	public void invalidate();
	
	public int getnTable();
	
	public void setnTable(int n);
	
	public String getType();
	
	public void setColor(String t);
	
	public View getView();
	
	public JSONObject getJSON()  throws JSONException ;
}
