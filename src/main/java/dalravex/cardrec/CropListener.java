package dalravex.cardrec;

/**
 * Told when the user moved a corner of the crop by hand: the automatic crop no longer applies.
 */
public interface CropListener {

    void disableAutoEdit();
}
