package com.zallalio.HandNovel;

public final class R {
    private R() {}
    public static final class id {
        private id() {}
        public static final int FirstPageBooksRecyclerview = 2131296261;
        public static final int btn_neg = 2131296345;
        public static final int btn_pos = 2131296346;
        public static final int button = 2131296347;
        public static final int button2 = 2131296348;
        public static final int button3 = 2131296349;
        public static final int button4 = 2131296350;
        public static final int button5 = 2131296351;
        public static final int button6 = 2131296352;
        public static final int button7 = 2131296353;
        public static final int button8 = 2131296354;
        public static final int ccccc = 2131296358;
        public static final int editTextTextPersonName = 2131296418;
        public static final int imageView = 2131296459;
        public static final int imageView2 = 2131296460;
        public static final int imageView3 = 2131296461;
        public static final int imageView8 = 2131296462;
        public static final int recyclercnmb = 2131296568;
        public static final int recyclerviewtoitemlist = 2131296569;
        public static final int searchresultrecyclerview = 2131296597;
        public static final int textView = 2131296658;
        public static final int textView00 = 2131296659;
        public static final int textView10 = 2131296660;
        public static final int textView11 = 2131296661;
        public static final int textView12 = 2131296662;
        public static final int textView13 = 2131296663;
        public static final int textView14 = 2131296664;
        public static final int textView15 = 2131296665;
        public static final int textView16 = 2131296666;
        public static final int textView2 = 2131296667;
        public static final int textView3 = 2131296668;
        public static final int textView4 = 2131296669;
        public static final int textView5 = 2131296670;
        public static final int textView6 = 2131296671;
        public static final int textView7 = 2131296672;
        public static final int textView8 = 2131296673;
        public static final int textView9 = 2131296674;
        public static final int textViewff = 2131296675;
        public static final int textViewfff = 2131296676;
        public static final int two = 2131296702;
        public static final int view = 2131296708;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 2131689499;
    }
    public static final class drawable {
        private drawable() {}
        public static final int addbook = 2131165270;
        public static final int back = 2131165273;
        public static final int backitem = 2131165274;
        public static final int downreadbutton = 2131165288;
        public static final int exitbackground = 2131165289;
        public static final int hisyory = 2131165290;
        public static final int ic_launcher_background = 2131165293;
        public static final int ic_launcher_foreground = 2131165294;
        public static final int img = 2131165299;
        public static final int list = 2131165300;
        public static final int nextitem = 2131165322;
        public static final int search = 2131165335;
        public static final int test = 2131165336;
        public static final int test2 = 2131165337;
        public static final int webreadbutton = 2131165341;
    }
    public static final class color {
        private color() {}
        public static final int black = 2131034145;
        public static final int purple_200 = 2131034302;
        public static final int purple_500 = 2131034303;
        public static final int purple_700 = 2131034304;
        public static final int teal_200 = 2131034318;
        public static final int teal_700 = 2131034319;
        public static final int white = 2131034324;
    }
    public static final class style {
        private style() {}
        public static final int Theme_腕上小说 = 2131755474;
    }
    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;
    }
    public static final class layout {
        private layout() {}
        public static final int activity_book_historys = 2131492892;
        public static final int activity_book_information_page = 2131492893;
        public static final int activity_list_item_view = 2131492894;
        public static final int activity_main = 2131492895;
        public static final int activity_read_choose_page = 2131492896;
        public static final int activity_reader = 2131492897;
        public static final int activity_sreach_book_page = 2131492898;
        public static final int bookinformationpagrbarview = 2131492899;
        public static final int dialogview = 2131492916;
        public static final int firstpageactionbarview = 2131492917;
        public static final int firstpageitemlist = 2131492918;
        public static final int historybarview = 2131492919;
        public static final int historypageitemlist = 2131492920;
        public static final int itemlistbarview = 2131492921;
        public static final int readchoosepagrbarview = 2131492971;
        public static final int readerbarview = 2131492972;
        public static final int searchitemlist = 2131492973;
        public static final int sreachbookpagrbarview = 2131492977;
        public static final int worditemlist = 2131492994;
    }
    public static final class font {
        private font() {}
        public static final int ttf = 2131230720;
    }
    public static final class xml {
        private xml() {}
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
    }
}
