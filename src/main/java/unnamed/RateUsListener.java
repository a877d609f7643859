package unnamed;

public interface RateUsListener {
    void onRate();
}
