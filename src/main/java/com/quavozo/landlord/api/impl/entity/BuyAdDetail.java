/*
 * Carries an ad placement choice: city, district, subway, price range, room count, page and
 * position indices, and a list of apply dates instead of HouseAdDetail's single date.
 */
package com.quavozo.landlord.api.impl.entity;

import java.util.ArrayList;

public class BuyAdDetail {

	       public int index;//当前页码
	       
	       public String cityId;
		   public String cityName;
	       
	       public String dinstinctId;
	       public String distinctName;
	       public String priceRange;
	       public String  subwayId;
	       public String subwayName;
	       
	       public int position;
	       public int itemPosition;
	       public int room;
	       
	       public ArrayList<String> applyDates;
		
		
	}
