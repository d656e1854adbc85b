/*
 * Holds one reservation request as eight Strings set by the constructor, with no setters. The
 * snake_case getters mirror the backend's field names, so a changed request needs a new object.
 */
package tr.brirovex.classes;

/** One of the user's reservation requests, in the field order the backend sends. */
public class RandevuItem {
	private String request_id, request_title, reservation_services_names, request_date, request_time, added_date,
			request_status, request_status_text;

	/**
	 * All eight parameters are positional Strings, so two swapped arguments still compile. Callers
	 * must pass them in the same order as the fields above.
	 */
	public RandevuItem(String request_id, String request_title, String reservation_services_names, String request_date,
			String request_time, String added_date, String request_status, String request_status_text) {
		this.request_id = request_id;
		this.request_title = request_title;
		this.reservation_services_names = reservation_services_names;
		this.request_date = request_date;
		this.request_time = request_time;
		this.added_date = added_date;
		this.request_status = request_status;
		this.request_status_text = request_status_text;
	}

	public String getRequest_id() {
		return request_id;
	}

	public String getRequest_title() {
		return request_title;
	}

	public String getReservation_services_names() {
		return reservation_services_names;
	}

	public String getRequest_date() {
		return request_date;
	}

	public String getRequest_time() {
		return request_time;
	}

	public String getAdded_date() {
		return added_date;
	}

	public String getRequest_status() {
		return request_status;
	}

	public String getRequest_status_text() {
		return request_status_text;
	}
}
