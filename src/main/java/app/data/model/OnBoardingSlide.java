package app.data.model;

/**
 * One page of the first-run intro: a title, a description and the picture shown above them.
 */
public class OnBoardingSlide {

    public String title;
    public String description;
    /**
     * A resource id for the picture, not the image itself.
     */
    public int imageRes;

    public OnBoardingSlide(String title, String description, int imageRes) {
        this.title = title;
        this.description = description;
        this.imageRes = imageRes;
    }
}
