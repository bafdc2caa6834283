package tw.telvotix.favorite;

/**
 * All fields start as empty strings so callers never meet null.
 */
class BookData {
	String id,subject,url,pic,description;
	
	public BookData() {
		id = "";
		subject = "";
		url = "";
		pic = "";
		description = "";
	}
}
