/*
 * Adds a face button to the reply bar after inflation, opens and closes a face panel, and inserts
 * picked faces into the message editor. The panel and the editor are looked up by id from the root
 * view each time they are used, so both must be in the same window when the button or a face is
 * tapped. The grid of faces is built on the first opening and kept in the panel afterwards.
 */
package com.lorvotra.jinghua.face;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvotra.jinghua.R;

/**
 * The reply bar: adds a "表情" button left of R.id.et_sendmessage. The button opens the face panel
 * R.id.ll_facechoose (anywhere in the window), filled with the faces of FaceConversionUtil; a
 * tapped face is inserted as its code, drawn as its image, at the editor's cursor.
 */
public class FaceRelativeLayout extends RelativeLayout {

    /**
     * Created in onFinishInflate, so hideFacebtnView and showFacebtnView work only after
     * inflation.
     */
    private TextView mFaceBtn;

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFaceBtn = new TextView(getContext());
        mFaceBtn.setId(R.id.widget_face_btn);
        mFaceBtn.setText(R.string.widget_face);
        mFaceBtn.setGravity(Gravity.CENTER);
        // 8dp of side padding converted to pixels, for example 16 px at density 2.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        mFaceBtn.setPadding(pad, 0, pad, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(ALIGN_TOP, R.id.et_sendmessage);
        lp.addRule(ALIGN_BOTTOM, R.id.et_sendmessage);
        addView(mFaceBtn, lp);
        View editor = findViewById(R.id.et_sendmessage);
        // The editor is moved right of the button only when it is a direct child of this layout,
        // because RelativeLayout rules apply only between siblings.
        if (editor != null && editor.getParent() == this) {
            ((LayoutParams) editor.getLayoutParams()).addRule(RIGHT_OF, R.id.widget_face_btn);
        }
        mFaceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFacePanel();
            }
        });
    }

    public void hideFacebtnView() {
        mFaceBtn.setVisibility(View.GONE);
    }

    public void showFacebtnView() {
        mFaceBtn.setVisibility(View.VISIBLE);
    }

    private void toggleFacePanel() {
        // The panel is found from the root view, so it can sit outside this layout. A tap while
        // the panel is visible only hides it.
        ViewGroup panel = (ViewGroup) getRootView().findViewById(R.id.ll_facechoose);
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            return;
        }
        // The grid is built only on the first opening; later openings reuse the child already in
        // the panel.
        if (panel.getChildCount() == 0) {
            panel.addView(createFaceGrid(), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden before the panel is shown, so the panel takes the keyboard's
        // place.
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        panel.setVisibility(View.VISIBLE);
    }

    private GridView createFaceGrid() {
        final FaceConversionUtil faces = FaceConversionUtil.getInstace();
        // Loads codes and images before the adapter reads them.
        faces.load(getContext());
        GridView grid = new GridView(getContext());
        grid.setNumColumns(7);
        grid.setGravity(Gravity.CENTER);
        // Resource 0 is never inflated because getView is overridden. codes only sets the item
        // count, and each position picks its picture from the parallel images array.
        grid.setAdapter(new ArrayAdapter<String>(getContext(), 0, faces.codes) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView == null ? new ImageView(getContext()) : (ImageView) convertView;
                iv.setImageResource(faces.images[position]);
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EditText editor = (EditText) getRootView().findViewById(R.id.et_sendmessage);
                // getSelectionStart returns -1 when the editor has no cursor, so max(0, ...)
                // inserts at the start in that case. The inserted text is the face code itself
                // with an image span, so the text still holds the code.
                editor.getText().insert(Math.max(0, editor.getSelectionStart()),
                        faces.getExpressionString(getContext(), faces.codes[position]));
            }
        });
        return grid;
    }
}
