package uu.com.area;

public final class R {
	public static final class string {
	}

	public static final class drawable {
	}
}
