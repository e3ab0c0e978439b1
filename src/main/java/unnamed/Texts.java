/*
 * Holds the game's German display strings as static arrays that are looked up by position rather
 * than by key. Screens index into them directly: the scroll wheel wraps its position over
 * menuLabels, and the stat picker takes its row count and cursor range from statNames. Several
 * pairs hold equal counts in the same order, so adding an entry to one array means adding its
 * partner too.
 */
package unnamed;

public class Texts {

	/**
	 * Seven entries; the scroll wheel wraps its position over this length, so index -1 shows the
	 * last entry.
	 */
	public final static String[] menuLabels={
		"Karriere",
		"SCHNELLSPIEL","Ballon platzen","SO GEHT\u2019S",
		"High Scores",
		"Optionen",
		"Beenden"
	};
	
	/**
	 * Looked up by position; the last four entries are empty strings, and Ollie appears three
	 * times in a row.
	 */
	public final static String[] trickNames={
		"Manual Tail","Manual Nose",
		"Ollie","Ollie","Ollie",
		"Nose Grab","Tail Grab","Method",
		"Indy","Front Flip","360","ScareCrow","Slim Chance","Tantrum",
		"50/50 Grind","Back 50/50",
		"","","",""
	};

	/**
	 * Short goal titles: 21 entries in the same order as goalDetails.
	 */
	public final static String[] goalTexts={
		"W.A.K.E holen",
		"Voller Rail-Grind",
		"4000pt Combo",
		"7000pt Combo",
		"PRO score","HIGH score","SICK score",
		"Front Flip von Wake",
		"Alligator ausweichen",
		"Double Combo",
		"Quad Combo",
		"Superbonus holen",
		"Auf Rail springen",
		"Sprung 4 Fishermen",
		"Doppel-Tantrum",
		"30 Tricks absolvieren",
		"10000pt Combo mit Rail",
		"Nicht w\u00e4hrend Lauf aussteigen",
		"Dreifach-Tantrum",
		"Sprung \u00fcber 3 Tubers",
		"10-Sekunden-Manual"
	};

	/**
	 * Longer form of each goal in goalTexts, each starting with a hyphen; keep both arrays the
	 * same length and order.
	 */
	public final static String[] goalDetails={
		"-W.A.K.E holen",
		"-Vollen Rail-Grind absolvieren",
		"-Combo mit mind. 4000pt absolvieren",
		"-Combo mit mind. 7000pt absolvieren",
		"-PRO score","-HIGH score","-SICK score",
		"-Front Flip \u00fcber Welle ausf\u00fchren",
		"-Alligator ausweichen",
		"-Double Combo",
		"-Quad Combo",
		"-Superbonus holen",
		"-Auf Rail springen u. Grind starten",
		"-Sprung 4 Fishermen",
		"-Doppel-Tantrum",
		"-30 Tricks absolvieren",
		"-10000pt Combo mit Rail",
		"-Nicht w\u00e4hrend Lauf aussteigen",
		"-Dreifach-Tantrum",
		"-Sprung \u00fcber 3 Tubers",
		"-Manual f\u00fcr mind. 10 Sek."
	};


	/**
	 * Six level names, in the same order as levelDescriptions.
	 */
	public final static String[] levelNames={"Lake Tahoe","The Delta","Hong Kong","Lake Powell","The Bayou","Sausalito"};



	public final static String[] levelDescriptions={
		"Der Winter ist zu Ende. Nun kann der Spa\u00df auf den tiefen Seen im Hochgebirge beginnen. Umgeben von schneebedeckten Gipfeln u. dunklen Tannen ist Lake Tahoe einer sch\u00f6nsten. Das Wasser ist glasklar, man kann bis zu 23 Meter tief sehen.",
		"An Flussm\u00fcndungen ist das Wasser manchmal etwas tr\u00fcb, aber diese ruhigen, seichten Stellen sind bei Wassersportlern sehr beliebt.",
		"Hongkong war fr\u00fcher eine britische Kolonie \u2026 aber was soll's? Uns interessiert nur das Wasser, richtig? Hier ist viel los. Es ist Nacht und das Wasser ist angenehm k\u00fchl. Gleite zum Restaurant-Boot oder zu einer der Dschunken.",
		"Es ist Sommer und die Sonne lacht! Nimm dein Boot und das Board und nichts wie nach Lake Powell. K\u00fcmmer dich nicht um die Urlauber, die wollen dir nur den Weg versperren. Dreh eine Runde um den See und mach ein bisschen Wirbel.",
		"Ah, der S\u00fcden: Spanisches Moos, Alligatoren und Shrimps. Gibt es etwas besseres f\u00fcr Wakeboarding? (Wasser wie Butter, nette Wellen und im Hintergrund spielt ein Banjo \u2026)",
		"Diese kleinen Hafenstadt unweit von San Francisco dient einheimischen Pendlern und walbeobachtenden Touristen als Ausgangspunkt. Im Wasser triffst du auf Segelbote und Haie."
	};


	/**
	 * Each page begins with '&2' and uses '$' between phrases, with '$ $' between sections; the
	 * six pages match helpTitles in order.
	 */
	public final static String[] helpTexts={
		"&2SPIELMODI$ $Karriere:$Jeder Rider muss die Ziele erreichen, um Level zu entsperren u. mehr Punkte zu bekommen.$ $SCHNELLSPIEL:$Sammel in einem entsperrten Level in 3 Minuten so viele Punkte wie m\u00f6glich.$ $Ballon platzen:$Sammel in 3 Minuten so viele Punkte wie m\u00f6glich und erziel Bonuspunkte f\u00fcr geplatzte Ballons.",

		"&2STEUERN$ $Rechts/Links = Bewegen$0 = Ollie (SPRUNG)$1-9 = Lufttrick$* = Manual wechseln$# = Grinds wechseln",
		
		"&2Lufttricks$ $Lufttricks sind nur in der Luft m\u00f6glich. Zum Abheben eine Zahl zwischen 1 - 9 dr\u00fccken. Versuche mehrere Lufttricks vor dem Landen!$ $1 = Method$2 = Front Flip$3 = Nose Grab$4 = Scarecrow$5 = Spin$6 = Tantrum$7 = Indy$8 = Slim Chance$9 = Tail Grab",
		
		"&2Manuals$ $* = Manual wechseln$Links/Rechts = Move$Hoch/Runter = Balancieren$0 = Ollie$ $Zum Ausf\u00fchren eines Manual im Wasser Taste * dr\u00fccken. Messlatte darf nicht oberstes Ende erreichen, sonst kippst du um. Zum Beenden von Manual Markierung ganz nach unten absinken lassen oder Ollie ausf\u00fchren. Um zum Nose Manual zu wechseln, erneut auf * dr\u00fccken. Mit Manuals kannst du Lufttricks kombinieren und  mehr Punkte gewinnen.",
		
		"&2RAILS$ $# = Grinds wechseln$Links/Rechts = Balancieren$0 = Ollie$ $Vor Rail stellen und Grinds starten. Anzeige darf die Spitzenwerte rechts und links nicht erreichen, sonst kippst du um. Je l\u00e4nger der Grind, umso leichter ger\u00e4tst du aus dem Gleichgewicht. Der Grind wird am Ende der Rail oder durch einen Ollie beendet. Zum Wechseln zu 50/50-Grind erneut # dr\u00fccken. Mit Grinds kannst du Tricks verbinden.",
		
		"&2Punkte$ $Die meisten Punkte gibt es, wenn du Tricks zu Kombinationen verbindest. Jeder Trick in einer Combo erh\u00f6ht den Multiplikator. Verbinde Lufttricks mit Manuals und Grinds. Achte auf den Combo-Z\u00e4hler unter deiner Punktzahl in der oberen linken Ecke."
	
		};



	/**
	 * Titles for the six help pages above, in the same order.
	 */
	public final static String[] helpTitles={"SPIELMODI","STEUERN","Lufttricks","MANUALS","RAILS","Punkte"};

	/**
	 * Two choices: stay in the game or quit.
	 */
	public final static String[] confirmOptions={"Nicht beenden","Beenden"};

	/**
	 * Seven names; riderNamesWithAll repeats them in the same order and adds a last entry for all
	 * careers, so any edit belongs in both arrays.
	 */
	public final static String[] riderNames={
		"Shaun Murray","Darin Shapiro",
		"Tara Hamilton",
		"Cobe Mikacich","Parks Bonifay",
		"Dallas Friday",
		"Collin Wright"
	};

	/**
	 * SpotPicker draws one row per entry, wraps its stat cursor over this length and asks the
	 * score board for a value at each index, so changing the count changes what it reads.
	 */
	public static String[] statNames={
		"Sprung","Hangtime",
		"Drehung",
		"Rail","Manual",
		"Landung"
		};

	/**
	 * Each entry starts with a letter, two digits and an underscore before its text;
	 * careerLabelsExtended shares the first two prefixes and s19.
	 */
	public final static String[] careerLabels={
		"n10_Level-Ziele",
		"n11_ ",
		"n12_So viele ",
		"n13_Tricks wie ",
		"n14_m\u00f6glich in 3 Minuten",
		"s19_ "
	};

	public final static String[] careerLabelsExtended={
		"n10_Level-Ziele",
		"n11_ ",
		"n12_Absolviere","n13_Tricks und",
		"n14_sammel farbige","n15_Ballons f\u00fcr",
		"n16_h\u00f6here","n17_Multiplikatoren",
		"s19_ "
	};

	/**
	 * Same prefix pattern: one n00 entry followed by s-prefixed options numbered 01 to 06.
	 */
	public final static String[] pauseMenuLabels={
		"n00_Men\u00fc Pause",
		"s01_WEITER",
		"s02_Ziele anzeigen",
		"s03_Lauf beenden",
		"s04_Wiederholen",
		"s05_Ton",
		"s06_STEUERN"
	};

	/**
	 * An n00 heading, then two s entries numbered 10 and 11.
	 */
	public final static String[] soundMenuLabels={
		"n00_Men\u00fc Ton",
		"s10_Ton ein","s11_Ton aus"
	};

	public final static String[] resetMenuLabels={"Zur\u00fccksetzen","INFO"};

	public final static String[] riderNamesWithAll={
		"Shaun Murray","Darin Shapiro",
		"Tara Hamilton",
		"Cobe Mikacich","Parks Bonifay",
		"Dallas Friday",
		"Collin Wright",
		"Alle Karrieren"
	};

	/**
	 * Two choices for the reset prompt: keep or reset.
	 */
	public final static String[] resetOptions={"Nicht zur\u00fccksetzen","Zur\u00fccksetzen"};

	/**
	 * Five entries: the four letters of W.A.K.E in quotes, then the superbonus.
	 */
	public final static String[] letterLabels={"'W'","'A'","'K'","'E'","Superbonus"};
}
