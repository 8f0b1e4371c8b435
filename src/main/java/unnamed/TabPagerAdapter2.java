package unnamed;

class TabPagerAdapter2 extends lm {

    private String content;
    private ThemeColors theme;
    private StoreInfoMap catalog;
    private String language, appKey, appSecret;
    private lg fragmentManager;

    public TabPagerAdapter2(lg fragmentManager, String contentKey, ThemeColors theme, StoreInfoMap config, String appKey, String appSecret, String language) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;

        content = contentKey;
        this.theme = theme;
        catalog = config;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.language = language;
    }

    @Override
    public la a(int i) {
        AppUtils.trackEvent("position", i + "");

        VideoListFragment f = new VideoListFragment();


        f.setPosition(i);
        f.setContentKey(content);

        return f;
    }

    @Override
    public int b() {
        return catalog.getStore(content).getEntries(language).size();
    }

    @Override
    public CharSequence c(int position) {
        String title = ((StoreInfoMap.Entry) catalog.getStore(content).getEntries(language).get(position)).getName();
        return title;
    }
}
