/*
 * Category entry read from XML through Simple XML annotations, with id from an attribute and name
 * from a NAME element. It can be passed on as a Parcelable or Serializable. getCategory turns the
 * name text into one of the fixed CATEGORYES constants by comparing it with each constant's label.
 */
package com.velsalix.app.avm.utils.calendar.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Category implements Parcelable, Serializable {
    
	private static final long serialVersionUID = -916107514763874752L;
	
	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
    
    /**
     * toString returns each constant's label. Category.getCategory and Event.isFitType compare
     * names against this label, so editing a label changes which names match.
     */
    public enum CATEGORYES {
		FINANCIAL_TYPE("Financial"), ROAD_SHOW_TYTPE("Road Show"), CAREERS_TYPE("Careers"), CULT_TYPE("Cult"), TYRES_TYPE("Tyres");

		protected final String message;

		private CATEGORYES(String message) {
			this.message = message;
		}

		@Override
		public String toString() {
			return message;
		}
	}
	
	@Attribute
    private String id;
    @Element(name="NAME")
    private String name;
    
    /**
     * Has no XML annotation and is set only by the Parcel constructor, so after XML parsing it
     * stays null and getCategory derives the constant from name.
     */
    private Category.CATEGORYES category; 
    
    public Category() { 

    }

    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Il nome che conta realmente e <code>CATEGORYES</code> relativo alla stringa <code>name</code>
     */
    public CATEGORYES getCategory() {
    	// Exact, case-sensitive match against each label; "Road Show" gives ROAD_SHOW_TYTPE. A
    	// name matching no label throws RuntimeException, and the result is not stored.
    	if (category == null) {
	    	 for (CATEGORYES item : CATEGORYES.values()) {
	    	        if(name.equals(item.toString())){
	    	            return item;
	    	        }
	    	    }
	    	throw new RuntimeException();
    	} else {
    		return category;
    	}
    }
    
    public int describeContents() {
        return 0;
    }

    /** save object in parcel */
    public void writeToParcel(Parcel out, int flags) {
        // The write order id, name, category must match the read order in the Parcel constructor.
        out.writeString(id);
        out.writeString(name);
        out.writeSerializable(category);
    }
    
    private Category(Parcel in) {
    	id = in.readString();
        name = in.readString();
        category = (CATEGORYES) in.readSerializable();
    }
}
