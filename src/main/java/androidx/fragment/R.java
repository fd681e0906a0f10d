package androidx.fragment;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static final int fragment_fast_out_extra_slow_in = 2130771999;

    }

    public static final class animator {
        private animator() {}

        public static final int fragment_close_enter;
        public static final int fragment_close_exit;
        public static final int fragment_fade_enter;
        public static final int fragment_fade_exit;
        public static final int fragment_open_enter;
        public static final int fragment_open_exit;

        static {
            fragment_close_enter = 2130837507;
            fragment_close_exit = 2130837508;
            fragment_fade_enter = 2130837509;
            fragment_fade_exit = 2130837510;
            fragment_open_enter = 2130837511;
            fragment_open_exit = 2130837512;
        }
    }

    public static final class id {
        private id() {}

        public static final int fragment_container_view_tag;
        public static final int special_effects_controller_view_tag;
        public static final int visible_removing_fragment_view_tag;

        static {
            fragment_container_view_tag = 2131230977;
            special_effects_controller_view_tag = 2131231294;
            visible_removing_fragment_view_tag = 2131231476;
        }
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] Fragment;
        public static final int Fragment_android_id = 1;
        public static final int Fragment_android_name = 0;
        public static final int Fragment_android_tag = 2;
        public static final int[] FragmentContainerView;
        public static final int FragmentContainerView_android_name = 0;
        public static final int FragmentContainerView_android_tag = 1;

        static {
            Fragment = new int[]{16842755, 16842960, 16842961};
            FragmentContainerView = new int[]{16842755, 16842961};
        }
    }

}
