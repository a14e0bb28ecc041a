// Stand-in for the UITableView library's cell accessory type.
package fr.days.android.uitableview.model;

public enum AccessoryType {
	DISCLOSURE
}
