package asia.ivity.android.marqueeview;

public final class R {

	private R() {
	}
}
