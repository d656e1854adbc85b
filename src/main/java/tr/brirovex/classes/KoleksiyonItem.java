package tr.brirovex.classes;

/** A named set of images; images holds their URLs joined by "[#]". */
public class KoleksiyonItem {
	private String name, images;

	public KoleksiyonItem() {
	}

	public KoleksiyonItem(String name, String images) {
		this.name = name;
		this.images = images;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
