package com.example.localuploadarchive;

public final class R {
   private R() {}

   public static final class color {
      public static final int black = 2130968606;
      public static final int purple_200 = 2130968647;
      public static final int purple_500 = 2130968648;
      public static final int purple_700 = 2130968649;
      public static final int teal_200 = 2130968662;
      public static final int teal_700 = 2130968663;
      public static final int white = 2130968666;

      private color() {}
   }

   public static final class drawable {
      public static final int ic_launcher_background = 2131099733;
      public static final int ic_launcher_foreground = 2131099734;

      private drawable() {}
   }

   public static final class layout {
      public static final int activity_main = 2131296284;

      private layout() {}
   }

   public static final class mipmap {
      public static final int ic_launcher = 2131361792;
      public static final int ic_launcher_round = 2131361793;

      private mipmap() {}
   }

   public static final class string {
      public static final int app_name = 2131427367;

      private string() {}
   }

   public static final class style {
      public static final int Theme_LocalUploadArchive = 2131493128;

      private style() {}
   }
}
