package tw.telvotix.favorite;

/**
 * Parallel arrays that allocate sizes alike, so index i refers to one entry across all of them.
 */
class ResultArrays {
        String[] names;
        String[] codes;
        String[] dates;
        String[] urls;
        String[] titles;
        String[] notes;
        String[] addresses;
        String[] tags;
        boolean initialized = false;

        public ResultArrays() {

        }

        /**
         * Replaces every array with one of length max; earlier contents are dropped.
         */
        void allocate(int max) {
            this.names = new String[max];
            this.codes = new String[max];
            this.dates = new String[max];
            this.urls = new String[max];
            this.titles = new String[max];
            this.notes = new String[max];
            this.addresses = new String[max];
            this.tags = new String[max];
        }
    }
