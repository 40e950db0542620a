/*
 * Calendar event model that keeps its dates and all-day flag as strings and lazily parses the
 * dates into cached Calendar values. The date setters clear the matching cache so the next read
 * parses again. compareTo orders by start, end, then title, and CalendarManager's TreeSet buckets
 * rely on it, while equals and hashCode use the title alone. A parcel carries seven strings and
 * then the category list; the added flag and the cached Calendars are not written.
 */
package com.velsalix.app.avm.utils.calendar.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.velsalix.app.avm.core.AVMApplication;
import com.velsalix.app.avm.utils.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Event implements Parcelable, Serializable, Comparable<Event> {

	private static final long serialVersionUID = -3676650265419068885L;

	public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
		public Event createFromParcel(Parcel in) {
			return new Event(in);
		}

		public Event[] newArray(int size) {
			return new Event[size];
		}
	};

	private String id;
	private String title;
	private String description;
	private String startDate;
	private String endDate;
	private String fullDay;
	private String location;
	private List<Category> categories = new ArrayList<Category>();

	/**
	 * Not written to the parcel, so an unparcelled copy starts as false.
	 */
	private boolean isAdded;

	private Calendar calendarStartDate;
	private Calendar calendarEndDate;
	/**
	 * Scratch array shared by writeToParcel and the Parcel constructor; its index order is the
	 * parcel layout.
	 */
	private String[] valuesString = new String[7];

	public Event() {

	}

	private Event(Parcel in) {
		// Fills the existing seven-slot array, so the parcel must hold a string array of that same
		// length.
		in.readStringArray(valuesString);

		id = valuesString[0];
		title = valuesString[1];
		description = valuesString[2];
		startDate = valuesString[3];
		endDate = valuesString[4];
		fullDay = valuesString[5];
		location = valuesString[6];

		// Categories follow the strings, the same order writeToParcel uses.
		in.readTypedList(categories, Category.CREATOR);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
		// Dropping the cache makes the next getCalendarStartDate parse the new string.
		calendarStartDate = null;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
		calendarEndDate = null;
	}

	public Calendar getCalendarStartDate() {
		if (calendarStartDate == null) {
			// Parsed with DateUtils.SIMPLE_DATE_FORMAT on first use. When the parse yields null,
			// nothing is cached and the next call parses again.
			calendarStartDate = DateUtils.dateFromString(startDate, DateUtils.SIMPLE_DATE_FORMAT);
			return calendarStartDate;
		} else {
			return calendarStartDate;
		}
	}

	public void setCalendarStartDate(Calendar date) {
	}

	public Calendar getCalendarEndDate() {
		if (calendarEndDate == null) {
			calendarEndDate = DateUtils.dateFromString(endDate, DateUtils.SIMPLE_DATE_FORMAT);
			return calendarEndDate;
		} else {
			return calendarEndDate;
		}
	}

	public void setCalendarEndDate(Calendar date) {
	}

	public void setFullDay(boolean fullDay) {
		// Stored as text; isFullDay treats only the exact string "true" as true and a null as
		// false.
		this.fullDay = fullDay ? "true" : "false";
	}

	/**
	 * @return the fullDay
	 */
	public boolean isFullDay() {
		if (fullDay == null) {
			return false;
		} else {
			return fullDay.equals("true");
		}
	}

	public String getLocation() {
		return location;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * Okay, thi entries Hasbeen added to Android Calendar
	 */
	public boolean isAdded() {
		return isAdded;
	}

	public void setAdded(boolean added) {
		this.isAdded = added;
	}

	public String getFormatStartDate() {
		Locale languageId = Locale.getDefault();
		SimpleDateFormat sdf;
		// An Italian default locale, either Italy or plain Italian, formats with its own day and
		// month names. Every other locale falls back to US English, as in "Fri, 15 March, 2024".
		if (languageId.equals(Locale.ITALY) || languageId.equals(Locale.ITALIAN)) {
			sdf = new SimpleDateFormat("EEE, dd MMMM, yyyy", Locale.getDefault());
		} else {
			sdf = new SimpleDateFormat("EEE, dd MMMM, yyyy", Locale.US);
		}

		return sdf.format(getCalendarStartDate().getTime());
	}

	public String getFormatEndDate() {
		Locale languageId = Locale.getDefault();
		SimpleDateFormat sdf;
		if (languageId.equals(Locale.ITALY) || languageId.equals(Locale.ITALIAN)) {
			sdf = new SimpleDateFormat("EEE, dd MMMM, yyyy", Locale.getDefault());
		} else {
			sdf = new SimpleDateFormat("EEE, dd MMMM, yyyy", Locale.US);
		}

		return sdf.format(getCalendarEndDate().getTime());
	}

	public String getFormatFullDate() {
		AVMApplication.getInstance().getResources();
		getFormatStartDate();
		getFormatEndDate();
		return null;
	}

	public String getFormatHeaderDate() {
		SimpleDateFormat sdf;
		// Numeric day-month-year, as in "15-03-2024".
		sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
		return sdf.format(getCalendarStartDate().getTime());
	}

	public String getFullCategory() {
		// Joins the names with ", ", as in "Financial, Careers", and returns null for an empty
		// list.
		String retCat = null;
		if (getCategories() != null && getCategories().size() > 0) {
			for (Category c : getCategories()) {
				if (retCat == null) {
					retCat = c.getName();
				} else {
					retCat += ", ";
					retCat += c.getName();
				}
			}
		}
		return retCat;
	}

	/**
	 * Controlla se l'evento appartiene alla categoria scelta, confrontando
	 * esattamente i nomi delle categorie
	 * 
	 * @return true se rispetta il filtro
	 */
	public boolean isFitType(Category.CATEGORYES targetType) {
		// Compares the raw name with the label instead of calling getCategory, so an unknown name
		// simply fails to match instead of throwing.
		if (categories != null && categories.size() > 0) {
			for (Category c : categories) {
				if (c.getName().equals(targetType.toString())) {
					return true;
				}
			}
		}

		return false;
	}

	public String getShareTitle() {
		AVMApplication.getInstance().getResources();
		return null;
	}

	public String getShareMessage() {
		AVMApplication.getInstance().getResources();
		return null;
	}

	@Override
	public int hashCode() {
		// Title-based to match equals; a null title throws here.
		return title.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Event)) {
			return false;
		}
		return getTitle().equals(((Event) o).getTitle());
	}

	public int compareTo(Event comparable) {
		// Both start dates are compared first, then both end dates, then the titles; a null date
		// on either side skips that step. For example, with equal 09:00 starts, an event ending at
		// 10:00 sorts before one ending at 11:00, and CalendarManager's reverse order then lists
		// it later.
		int ret = 0;

		Calendar mCal = this.getCalendarStartDate();
		Calendar oCal = comparable.getCalendarStartDate();

		if (mCal != null && oCal != null) {
			ret = mCal.compareTo(oCal);
		}

		// if the two date are equals, check by end date
		if (ret == 0) {
			mCal = this.getCalendarEndDate();
			oCal = comparable.getCalendarEndDate();

			if (mCal != null && oCal != null) {
				ret = mCal.compareTo(oCal);
			}
		}

		// If the two date are equals, check by title
		if (ret == 0) {
			ret = getTitle().compareTo(comparable.getTitle());
		}
		return ret;

	}

	public int describeContents() {
		return 0;
	}

	/** save object in parcel */
	public void writeToParcel(Parcel out, int flags) {
		// Index order must match the Parcel constructor's reads.
		this.valuesString[0] = this.id;
		this.valuesString[1] = this.title;
		this.valuesString[2] = this.description;
		this.valuesString[3] = this.startDate;
		this.valuesString[4] = this.endDate;
		this.valuesString[5] = this.fullDay;
		this.valuesString[6] = this.location;

		out.writeStringArray(valuesString);
		out.writeTypedList(categories);
	}
}
