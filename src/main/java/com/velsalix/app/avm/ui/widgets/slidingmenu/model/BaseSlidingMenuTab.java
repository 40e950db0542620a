/*
 * Describes one sliding-menu entry as a Fragment class, a tag and an optional argument Bundle, and
 * makes new Fragment instances of that class through reflection. Equality and hashing use only the
 * tag. The instance can be written to a Parcel and rebuilt through CREATOR, with fields written
 * and read back in the same fixed order.
 */
package com.velsalix.app.avm.ui.widgets.slidingmenu.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class BaseSlidingMenuTab implements Parcelable {

    /**
     * Null only when the no-argument constructor is used; getNewFragment then returns null.
     */
    private final Class<?>          clazz;
    private final String            tag;
    private final Bundle            data;

    public BaseSlidingMenuTab(){
        this.clazz = null;
        this.tag   = null;
        this.data  = null;
    }

    public BaseSlidingMenuTab(Class<? extends Fragment> clazz){
        this.clazz = clazz;
        // The tag defaults to the class's fully qualified name, so two tabs built this way for the
        // same class are equal under equals().
        this.tag   = clazz.getName();
        this.data  = null;
    }

    public BaseSlidingMenuTab(Class<? extends Fragment> clazz, Bundle data){
        this.clazz = clazz;
        this.tag   = clazz.getName();
        this.data  = data;
    }

    public BaseSlidingMenuTab(Class<? extends Fragment> clazz, String tag){
        this.clazz = clazz;
        this.tag   = tag;
        this.data  = null;
    }

    public BaseSlidingMenuTab(Class<? extends Fragment> clazz, String tag, Bundle data){
        this.clazz = clazz;
        this.tag   = tag;
        this.data  = data;
    }

    public Class<?> getClazz() {
        return clazz;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getData() {
        return data;
    }

    /**
     * Calls the class's public no-argument constructor through reflection. An access or
     * instantiation failure is printed and gives null. The data Bundle is not attached to the new
     * fragment here.
     */
    public Fragment getNewFragment(){
        Fragment fragment = null;

        if(clazz == null){
            return null;
        }

        try {
            fragment = (Fragment)clazz.newInstance();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        return fragment;
    }

    @Override
    public int hashCode() {
        // Hashing and equality use only the tag. A tab built with the no-argument constructor has
        // a null tag, so both methods throw NullPointerException on it.
        return getTag().hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return ((o instanceof BaseSlidingMenuTab) && (getTag().equals(((BaseSlidingMenuTab)o).getTag())));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (class, tag, bundle) must match the read order in the Parcel constructor
        // below. A subclass appends its own fields after these three.
        dest.writeValue(this.clazz);
        dest.writeString(this.tag);
        dest.writeValue(this.data);
    }

    protected BaseSlidingMenuTab(Parcel in) {
        this.clazz = (Class<?>) in.readValue(null);
        this.tag = in.readString();
        this.data = (Bundle) in.readValue(null);
    }

    public static final Creator<BaseSlidingMenuTab> CREATOR = new Creator<BaseSlidingMenuTab>() {
        @Override
        public BaseSlidingMenuTab createFromParcel(Parcel source) {
            return new BaseSlidingMenuTab(source);
        }

        @Override
        public BaseSlidingMenuTab[] newArray(int size) {
            return new BaseSlidingMenuTab[size];
        }
    };
}
