/*
 * Immutable entry read by TutorialAdapter, which sets iconRes as an image resource and shows the
 * two strings as text.
 */
package net.sourceforge.ralsario;

/** One entry of the tutorial list: an icon with a title and a description.
 */
public class TutorialItem {
	final int iconRes;
	final String title;
	final String description;

	public TutorialItem(int iconRes, String title, String description) {
		this.iconRes = iconRes;
		this.title = title;
		this.description = description;
	}
}
