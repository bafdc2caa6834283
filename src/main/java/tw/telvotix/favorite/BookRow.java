/*
 * Holds a row's subject, url, pic and date strings, with no behaviour.
 */
package tw.telvotix.favorite;

class BookRow {
	String subject,url,pic,date;
}
