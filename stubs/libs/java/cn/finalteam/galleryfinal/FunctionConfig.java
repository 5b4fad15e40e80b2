// Stand-in for GalleryFinal: only the members this app calls.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public static class Builder {
        public Builder setMutiSelectMaxSize(int maxSize) {
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
