// Stand-in for BlurView's BlurAlgorithm (com.eightbitlab:blurview, not served here): the blur is not drawn.
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
