/*
 * Builds the main screen from the settings folder and turns touches into UDP sends. showall clears
 * the panel and makes one control per entry file, reading its place, address, port and message
 * from it. onActivityResult uses the result code another screen returns: it writes a new entry
 * through newentry, or reruns showall or fpsres. Sends go through public static fields: send and
 * sendch store the message, address and port, plus a busy flag per joystick channel, then start a
 * client task with no arguments. Frames reach the screen as byte arrays posted to exHandler.
 */
package com.belvafen.tool.uswitch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen: places the saved controls of the settings folder, each at the place its four
 * setting lines give, sends with them, and adds or edits them through Type and the editors. With
 * FPS set, a drag on its free part sends the move, and the frames streamed back show behind it.
 */
public class MainActivity extends AppCompatActivity {
    // Shared with the editors, the UDP clients and the servers.
    public static String resetname = "";
    /**
     * Subfolder of USwitch that folder() names; the entry files, FPS.us and chat.us all live
     * there, so changing it changes which set of controls showall reads.
     */
    public static String defdir = "default/";
    /**
     * 'non' means no address is set in the gip field; that field's watcher keeps this in step with
     * the trimmed text.
     */
    public static String G_IP = "non";
    public static String adff = "0";
    /**
     * Set in onCreate; each message it gets must carry an encoded image as a byte array in obj,
     * since handleMessage casts it without a check.
     */
    public static Handler exHandler;
    /**
     * send() stores its arguments here just before starting UDP_Client, so these hold the most
     * recent send.
     */
    public static String message, IPAddress;
    public static int ServerPort;
    /**
     * One message, address, port and busy flag per joystick channel 1 to 4. sendch sets the flag
     * to 1 and busy() reads it. A joystick skips its presses and moves while its channel's flag is
     * 1.
     */
    public static String btMessage1, btMessage2, btMessage3, btMessage4;
    public static String btIPAddress1, btIPAddress2, btIPAddress3, btIPAddress4;
    public static int btServerPort1, btServerPort2, btServerPort3, btServerPort4;
    public static int btch1isbusy, btch2isbusy, btch3isbusy, btch4isbusy;
    /**
     * Settings read from FPS.us by fpsres; fpsmess holds the last drag move. A drag sets fpsbusy
     * to 1, which blocks further drag sends until it is 0 again. hasfps becomes 1 only once FPS.us
     * parses fully, and Vroff, the VR gap in pixels, is 100 until then.
     */
    public static String fpsip, fpsport, fpsrport, fpsmess, fpsmess2;
    public static int fpsbusy, hasview, hasfps, Vroff = 100;

    // The kinds of entry that are placed on the screen: message button, joystick, switch button.
    static final List<String> KINDS = Arrays.asList("obutt", "rot", "butt");

    // FPS.us's crosshair (1: on) and view mode (0 fitted, 1 filling the screen, 2 VR), and the
    // port that FPSServer2 already listens on.
    static int hascross, fsr;
    /**
     * Null until a server is started, so the first fpsres with the view on always starts one;
     * after that it starts again only when the receiving port changes.
     */
    static String fpsserverport;

    RelativeLayout panel;
    ImageView fpsview;
    TextView cross;
    /**
     * Last point a drag move was sent from, in panel pixels.
     */
    float lastX, lastY;

    /**
     * Order matters here: panel, fpsview and cross are looked up first because showall, the frame
     * handler, the drag listener and fpsres all use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        panel = findViewById(R.id.panel);
        fpsview = findViewById(R.id.fpsview);
        cross = findViewById(R.id.cross);

        // A blank field lets each control send to its own address.
        ((EditText) findViewById(R.id.gip)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed so that a field holding only spaces counts as blank and gives 'non'.
                String ip = s.toString().trim();
                G_IP = ip.equals("") ? "non" : ip;
            }
        });
        showall();

        // Created on the main thread, so handleMessage runs there and may set the image view.
        exHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                byte[] frame = (byte[]) msg.obj;
                Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
                // Bytes that do not decode to an image are dropped, and the last frame stays
                // shown.
                if (bitmap == null) return;
                if (fsr == 2) {
                    // VR: the frame twice side by side, Vroff pixels apart.
                    Bitmap vr = Bitmap.createBitmap(bitmap.getWidth() * 2 + Vroff, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    // For a 64 by 48 frame and Vroff 20 the bitmap is 148 by 48; the gap keeps the
                    // new bitmap's transparent pixels.
                    Canvas canvas = new Canvas(vr);
                    canvas.drawBitmap(bitmap, 0, 0, null);
                    canvas.drawBitmap(bitmap, bitmap.getWidth() + Vroff, 0, null);
                    bitmap = vr;
                }
                // fsr 1 stretches the frame over the whole view; modes 0 and 2 (the already
                // doubled VR frame) are fitted, keeping their aspect.
                fpsview.setScaleType(fsr == 1 ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
                fpsview.setImageBitmap(bitmap);
            }
        };

        // A drag on the free part of the screen sends the pixels moved since the last send.
        panel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // A press only records the start point; nothing is sent until a move.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    lastX = e.getX();
                    lastY = e.getY();
                } else if (e.getAction() == MotionEvent.ACTION_MOVE && hasfps == 1 && fpsbusy == 0) {
                    // lastX and lastY advance by the rounded amounts, so fractions carry into the
                    // next move. Moves made while fpsbusy is 1 send nothing and leave the last
                    // point alone, so the next send covers them too. From (100,300), a move to
                    // (110,290) sends '10,-10', then one to (105,290) sends '-5,0'.
                    int dx = Math.round(e.getX() - lastX), dy = Math.round(e.getY() - lastY);
                    lastX += dx;
                    lastY += dy;
                    fpsmess = dx + "," + dy;
                    fpsbusy = 1;
                    new UDP_Client_fps().execute();
                }
                // Consuming the press is what makes the panel receive the move events of the same
                // gesture.
                return true;
            }
        });
        // Shows the crosshair and starts the frame server at launch if FPS.us is readable.
        fpsres();
    }

    /**
     * Type answers through onActivityResult, with a result code for the kind chosen.
     */
    public void addclick(View v) {
        startActivityForResult(new Intent(this, Type.class), 0);
    }

    /** The Edit toggle: shows the folder anew, its controls opening their editors while it is on. */
    public void editclick(View v) {
        showall();
    }

    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Codes 1, 2 and 4 mean a new message button, joystick or switch button, and need the
        // Name, Ip, Port and Mesg0 extras. 5 follows a saved FPS setting, 3 a set-up chat, 100 an
        // edit and 99 a reward. Any other code, such as a plain back, changes nothing.
        if (res == 1 || res == 2 || res == 4) {
            newentry(res == 1 ? "obutt" : res == 2 ? "rot" : "butt", data);
            showall();
        } else if (res == 5) {
            // When hasfps is already 1, fpsres does not reread FPS.us, so only the crosshair and
            // server are refreshed from the stored values.
            fpsres();
        } else if (res == 3) {
            startActivity(new Intent(this, Chat.class));
        } else if (res == 100) {
            showall();
        } else if (res == 99) {
            showtext("Thank you for your support!");
        }
    }

    static File folder() {
        // Not created here; newentry and startchat create it before writing.
        return new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/" + defdir);
    }

    /** Writes a new entry's file at the next free index, placed on a grid by that index. */
    protected void newentry(String kind, Intent data) {
        File folder = folder();
        folder.mkdirs();
        // Indices are shared by all three kinds, so the new entry takes the smallest index that no
        // placed entry has: with obutt.0 and rot.2 present, n is 1.
        Set<String> used = new HashSet<String>();
        for (String name : folder.list()) {
            String[] s = name.split("\\.");
            if (s.length == 4 && KINDS.contains(s[0])) used.add(s[1]);
        }
        int n = 0;
        while (used.contains(String.valueOf(n))) n++;

        // Grid of 100 dp squares with a tenth of a square between them, starting one cell down so
        // the first row stays free. At density 2 on a 1080-pixel-wide screen, size is 200, cell is
        // 220 and there are 4 columns, so index 5 goes at left 220, top 440. A screen narrower
        // than one cell still gets one column.
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        int cell = size + size / 10;
        int columns = Math.max(1, getResources().getDisplayMetrics().widthPixels / cell);
        int[] place = {n % columns * cell, cell + n / columns * cell, size, size};
        try {
            // Named kind.index.name.us; showall needs exactly four dot-separated parts, so a name
            // containing a dot would never be shown.
            FileOutputStream out = new FileOutputStream(new File(folder, kind + "." + n + "." + data.getStringExtra("Name") + ".us"));
            // Left, top, width and height come first, then IP, port and message, in the order
            // showall reads them. Line breaks inside the message become further lines, which
            // showall joins again.
            for (int p : place) out.write((p + "\r\n").getBytes());
            out.write((data.getStringExtra("Ip") + "\r\n").getBytes());
            out.write((data.getStringExtra("Port") + "\r\n").getBytes());
            out.write((data.getStringExtra("Mesg0") + "\r\n").getBytes());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads FPS.us when hasfps is 0: IP, port, view on, receiving port, crosshair, view mode and VR
     * offset, as FPS writes them. Then shows the crosshair, and with the view on starts FPSServer2
     * once on the receiving port.
     */
    protected void fpsres() {
        // FPS.us is reread only until it has once parsed fully.
        if (hasfps == 0) {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(new File(folder(), "FPS.us")));
                fpsip = reader.readLine();
                fpsport = reader.readLine();
                hasview = Integer.parseInt(reader.readLine());
                fpsrport = reader.readLine();
                hascross = Integer.parseInt(reader.readLine());
                fsr = Integer.parseInt(reader.readLine());
                Vroff = Integer.parseInt(reader.readLine());
                reader.close();
                // Set last, so a partly read file never counts as read.
                hasfps = 1;
            } catch (IOException | RuntimeException e) {
                // A missing file, or a missing or non-numeric line, ends the call here with hasfps
                // still 0, so neither the crosshair nor the server changes.
                return;
            }
        }
        cross.setVisibility(hascross == 1 ? View.VISIBLE : View.INVISIBLE);
        // If constructing or starting FPSServer2 throws, fpsserverport keeps its old value and the
        // next call tries again.
        if (hasview == 1 && !fpsrport.equals(fpsserverport)) {
            try {
                new FPSServer2().start();
                fpsserverport = fpsrport;
            } catch (Exception e) {
                showtext(getString(R.string.rporteorr));
            }
        }
    }

    /** Shows the folder anew: every entry at its place, labelled with its name. */
    protected void showall() {
        // Everything is rebuilt from the files each time, so a changed file or Edit state shows
        // only after this runs.
        panel.removeAllViews();
        File[] files = folder().listFiles();
        // A folder that is missing or cannot be listed gives an empty panel.
        if (files == null) return;
        // Name order decides the order controls are added and which channel each joystick gets:
        // rot.0 and rot.1 get channels 1 and 2, while rot.10 sorts before rot.2.
        Arrays.sort(files);
        boolean editing = ((ToggleButton) findViewById(R.id.edit)).isChecked();
        int joysticks = 0;
        for (File setting : files) {
            // "obutt.3.Lamp.us": kind, index, name.
            String[] s = setting.getName().split("\\.");
            // Skips FPS.us, chat.us and any other name that is not kind.index.name.us with a known
            // kind.
            if (s.length != 4 || !KINDS.contains(s[0])) continue;
            try {
                BufferedReader reader = new BufferedReader(new FileReader(setting));
                RelativeLayout.LayoutParams place = new RelativeLayout.LayoutParams(0, 0);
                place.leftMargin = Integer.parseInt(reader.readLine());
                place.topMargin = Integer.parseInt(reader.readLine());
                place.width = Integer.parseInt(reader.readLine());
                place.height = Integer.parseInt(reader.readLine());
                String ip = reader.readLine();
                int port = Integer.parseInt(reader.readLine());
                String msg = reader.readLine();
                // The message is the seventh line plus any lines after it, joined with '\r\n':
                // lines 'on' and 'now' give 'on\r\nnow'.
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    msg += "\r\n" + line;
                }
                reader.close();

                Button control;
                final Class<?> editor;
                if (s[0].equals("obutt")) {
                    control = messagebutton(ip, port, msg);
                    editor = Add.class;
                } else if (s[0].equals("rot")) {
                    // The k-th joystick sends through channel k; the fifth and later share them in turn.
                    control = joystick(ip, port, Integer.parseInt(msg), joysticks++ % 4 + 1);
                    editor = AddRot.class;
                } else {
                    // The name is passed on so that a toggle keeps it whatever its state.
                    control = switchbutton(s[2], ip, port, msg);
                    editor = Add_Bts.class;
                }
                control.setText(s[2]);
                // Shows the name in the case it was typed.
                control.setAllCaps(false);
                // Kind, index and name without '.us'; a tap in edit mode stores it in resetname
                // before the editor starts.
                final String entry = s[0] + "." + s[1] + "." + s[2];
                if (editing) {
                    // Edit on: a tap sends nothing and opens the control's editor.
                    control.setOnTouchListener(null);
                    control.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetname = entry;
                            startActivityForResult(new Intent(MainActivity.this, editor), 0);
                        }
                    });
                }
                panel.addView(control, place);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each click sends the whole stored message, line breaks included, to the entry's own address
     * and port.
     */
    Button messagebutton(final String ip, final int port, final String msg) {
        Button button = new Button(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(msg, ip, port);
            }
        });
        return button;
    }

    /** Mode "1" toggles and shows its state; any other mode sends "1" while pressed. */
    Button switchbutton(String name, final String ip, final int port, String mode) {
        if (mode.equals("1")) {
            final ToggleButton toggle = new ToggleButton(this);
            toggle.setTextOn(name);
            toggle.setTextOff(name);
            toggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ToggleButton flips its state before the click listener runs, so the first
                    // click sends '1' and the next '0'.
                    send(toggle.isChecked() ? "1" : "0", ip, port);
                }
            });
            return toggle;
        }
        Button button = new Button(this);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Sends '1' on press and '0' on release or cancel. Returning false leaves the
                // button's own press handling in place, and with no click listener nothing more is
                // sent.
                if (e.getAction() == MotionEvent.ACTION_DOWN) send("1", ip, port);
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) send("0", ip, port);
                return false;
            }
        });
        return button;
    }

    /** Sends the knob's offset from the centre as "x,y", the edge being full, and "0,0" on release. */
    Button joystick(final String ip, final int port, final int full, final int channel) {
        Button pad = new Button(this);
        pad.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // Release is sent even while the channel is busy, so a stop is never dropped the
                // way a move is.
                if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                    sendch(channel, "0,0", ip, port);
                } else if (!busy(channel)) {
                    // Offsets are divided by the half size, clamped to -1..1 and scaled by full,
                    // with y pointing up. On a 200 by 100 pad with full 100, a touch at (200,50)
                    // sends '100,0' and one at (100,0) sends '0,100'. A touch past the edge sends
                    // no more than that.
                    float rx = v.getWidth() / 2f, ry = v.getHeight() / 2f;
                    int x = Math.round(Math.max(-1, Math.min(1, (e.getX() - rx) / rx)) * full);
                    int y = Math.round(Math.max(-1, Math.min(1, (ry - e.getY()) / ry)) * full);
                    sendch(channel, x + "," + y, ip, port);
                }
                // False lets the pad keep its normal press and release handling.
                return false;
            }
        });
        return pad;
    }

    /**
     * Stores the arguments in message, IPAddress and ServerPort, the only way this passes them,
     * then starts a UDP_Client given no arguments.
     */
    static void send(String msg, String ip, int port) {
        message = msg;
        IPAddress = ip;
        ServerPort = port;
        new UDP_Client().execute();
    }

    /**
     * Any channel other than 1 to 3 is read as channel 4.
     */
    static boolean busy(int channel) {
        return (channel == 1 ? btch1isbusy : channel == 2 ? btch2isbusy : channel == 3 ? btch3isbusy : btch4isbusy) == 1;
    }

    /**
     * Marks the channel busy before its client starts; as in busy(), a channel outside 1 to 3 goes
     * to channel 4.
     */
    static void sendch(int channel, String msg, String ip, int port) {
        if (channel == 1) {
            btch1isbusy = 1; btMessage1 = msg; btIPAddress1 = ip; btServerPort1 = port;
            new UDP_Client_bt1().execute();
        } else if (channel == 2) {
            btch2isbusy = 1; btMessage2 = msg; btIPAddress2 = ip; btServerPort2 = port;
            new UDP_Client_bt2().execute();
        } else if (channel == 3) {
            btch3isbusy = 1; btMessage3 = msg; btIPAddress3 = ip; btServerPort3 = port;
            new UDP_Client_bt3().execute();
        } else {
            btch4isbusy = 1; btMessage4 = msg; btIPAddress4 = ip; btServerPort4 = port;
            new UDP_Client_bt4().execute();
        }
    }

    /**
     * Short toast centred on the screen.
     */
    public void showtext(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
