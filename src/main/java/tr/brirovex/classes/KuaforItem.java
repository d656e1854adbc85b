package tr.brirovex.classes;

/** A staff member: id, name, department (profession) and photo URL. */
public class KuaforItem {
	private String id, name, dep, photo;

	public KuaforItem(String id, String name, String dep, String photo) {
		this.id = id;
		this.name = name;
		this.dep = dep;
		this.photo = photo;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDep() {
		return dep;
	}

	public String getPhoto() {
		return photo;
	}
}
