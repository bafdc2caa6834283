/*
 * Parallel string arrays that hold one result set column by column, so index i in every array
 * describes the same entry.
 */
package tw.telvotix.favorite;

class ResultArrays {
        String[] ids;
        String[] subjects;
        String[] dates;
        String[] longitudes;
        String[] latitudes;
        String[] urls;
        String[] pics;
        String[] descriptions;
        boolean initialized = false;

        public ResultArrays() {

        }

        /**
         * Replaces all eight arrays with new ones of length max, every slot null until filled;
         * initialized is left unchanged.
         */
        void allocate(int max) {
            this.ids = new String[max];
            this.subjects = new String[max];
            this.dates = new String[max];
            this.longitudes = new String[max];
            this.latitudes = new String[max];
            this.urls = new String[max];
            this.pics = new String[max];
            this.descriptions = new String[max];
        }
    }
