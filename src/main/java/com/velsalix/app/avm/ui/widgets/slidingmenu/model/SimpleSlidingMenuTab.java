/*
 * Extends the base menu tab with an icon id, a label and a mutable count, and carries the three
 * extra values through Parcel after the base fields.
 */
package com.velsalix.app.avm.ui.widgets.slidingmenu.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class SimpleSlidingMenuTab extends BaseSlidingMenuTab implements Parcelable {

    private final Integer           iconId;
    private final String            label;
    /**
     * This is the only mutable field. It stays null until setCount is called, and it is not part
     * of equals() or hashCode(), which still compare only the tag.
     */
    private Integer                 count;

    public SimpleSlidingMenuTab(Class<? extends Fragment> clazz, Integer iconId, String label) {
        super(clazz);
        this.iconId = iconId;
        this.label = label;
    }

    public SimpleSlidingMenuTab(Class<? extends Fragment> clazz, String tag, Integer iconId, String label) {
        super(clazz, tag);
        this.iconId = iconId;
        this.label = label;
    }

    public Integer getIconId() {
        return iconId;
    }

    public String getLabel() {
        return label;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, then iconId, label and count. The Parcel constructor reads
        // them back in exactly this order, so the two lists must change together.
        super.writeToParcel(dest, flags);
        dest.writeValue(this.iconId);
        dest.writeString(this.label);
        dest.writeValue(this.count);
    }

    protected SimpleSlidingMenuTab(Parcel in) {
        super(in);
        // The Integer class loader is passed so readValue can resolve the boxed value. A null
        // written here reads back as null.
        this.iconId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.label = in.readString();
        this.count = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<SimpleSlidingMenuTab> CREATOR = new Creator<SimpleSlidingMenuTab>() {
        @Override
        public SimpleSlidingMenuTab createFromParcel(Parcel source) {
            return new SimpleSlidingMenuTab(source);
        }

        @Override
        public SimpleSlidingMenuTab[] newArray(int size) {
            return new SimpleSlidingMenuTab[size];
        }
    };
}
