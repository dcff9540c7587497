/*
 * Lazily created singleton that reads string resources by name from the app's own package,
 * optionally parsing them as int, as MainActivity does for its platform and channel ids.
 */
package id.co.brimemex.bs;

import android.content.Context;

public class Constant {
	private static Constant mInstance;
	
	public static Constant getInstance(){
		if (mInstance == null) {
			mInstance = new Constant();
		}
		return mInstance;
	}
	public int getNumRes(Context con,String name ){
		// A value such as "12" parses to 12; an unknown name makes getString throw
		// Resources.NotFoundException, and a non-numeric value throws NumberFormatException.
		int id =  con.getResources().getIdentifier(name, "string",con.getPackageName());
		return Integer.parseInt(con.getResources().getString(id));
	}
	public String getStrRes(Context con,String name ){
		int id =  con.getResources().getIdentifier(name, "string",con.getPackageName());
		return con.getResources().getString(id);
	}
}
