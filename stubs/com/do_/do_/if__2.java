package com.do_.do_;

/**
 * Stand-in for the animation player's resource loader (the player is not served; its obfuscated
 * names are the ones the SDK calls): the player asks it for the content of an image asset
 * (This), of a time-mapped asset (thing), and tells it when cached answers are stale (This()).
 */
public interface if__2 {

    do_<?> This(byte_ job);

    do_<?> thing(byte_ job);

    void This();

    /**
     * A loaded resource: This() is its content.
     */
    abstract class do_<T> {
        private final T content;

        protected do_(T content) {
            this.content = content;
        }

        public T This() {
            return content;
        }
    }
}
