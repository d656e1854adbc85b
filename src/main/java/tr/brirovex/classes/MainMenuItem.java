package tr.brirovex.classes;

/** A menu entry: id, title, image URL, pref (the marker that picks its screen) and description. */
public class MainMenuItem {
	private String id, title, image, pref, desc;

	public MainMenuItem(String id, String title, String image, String pref, String desc) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.pref = pref;
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getPref() {
		return pref;
	}
}
