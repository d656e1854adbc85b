package tr.brirovex.classes;

/** A service category: id, name and photo URL. */
public class KategoriItem {
	private String id, name, photo;

	public KategoriItem(String id, String name, String photo) {
		this.id = id;
		this.name = name;
		this.photo = photo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoto() {
		return photo;
	}
}
