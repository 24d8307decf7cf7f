/*
 * The runtime base bob for the elements that set up in prepare and may cancel what they asked the
 * player for.
 */
public class BaseWidget extends bob {

	public void init() {
		prepare();
	}

	public void prepare() {
	}

	public void cancel(int kind, int id) {
		host.listen(this, kind, id, false);
	}
}
