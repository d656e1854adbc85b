package tr.brirovex.classes;

/** An hour of a staff member's day: id, name ("10:00") and status ("0" free, "1" booked, "2" passed). */
public class HourItem {
	private String id, name, status;

	public HourItem(String id, String name, String status) {
		this.id = id;
		this.name = name;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}
}
