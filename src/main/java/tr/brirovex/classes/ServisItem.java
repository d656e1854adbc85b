/*
 * Values are set once through the constructor, with no setters. The getters return id, title,
 * price and image, and price stays the String it was given rather than a parsed number.
 */
package tr.brirovex.classes;

/** A service: id, title, price, image URL and description. */
public class ServisItem {
	private String id, title, price, image, desc;

	public ServisItem(String id, String title, String price, String image, String desc) {
		this.id = id;
		this.title = title;
		this.price = price;
		this.image = image;
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPrice() {
		return price;
	}

	public String getImage() {
		return image;
	}
}
