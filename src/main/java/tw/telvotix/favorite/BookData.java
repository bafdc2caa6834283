/*
 * Holds a book's text fields, each initialized to an empty string.
 */
package tw.telvotix.favorite;

class BookData {
	String title,url,longitude,latitude,date;
	
	public BookData() {
		title = "";
		url = "";
		longitude = "";
		latitude = "";
		date = "";
	}
}
