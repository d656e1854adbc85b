/*
 * Values are set once by the constructor and there are no setters; the getters give back the
 * title, date and image.
 */
package tr.brirovex.classes;

/** A campaign: id, title, date, image URL and description. */
public class KampanyaItem {
	private String id, title, date, image, desc;

	public KampanyaItem(String id, String title, String date, String image, String desc) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.image = image;
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}
}
