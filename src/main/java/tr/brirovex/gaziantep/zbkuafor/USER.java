package tr.brirovex.gaziantep.zbkuafor;

/**
 * The signed-in user, as the backend sends it (part4 of the sign-up and sign-in answers, fields
 * split on "[#]") and as it is stored under "USER" in JSON.
 */
public class USER {
	public String id, name, surname, mail, tel, city, photo, device, date;

	public USER(String id, String name, String surname, String mail, String tel, String city, String photo,
			String device, String date) {
		this.id = id;
		this.name = name;
		this.surname = surname;
		this.mail = mail;
		this.tel = tel;
		this.city = city;
		this.photo = photo;
		this.device = device;
		this.date = date;
	}
}
