package com.quatevo.wallpaper.synergy;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.quatevo.leengl.util.Tuple;
import com.quatevo.leengl.wallpaper.GLModel;

/**
 * Groups several quads laid out by anchors and draws them as one object centered on its computed
 * bounds.
 */
public abstract class CompoundRenderableObject {
	//Square on which to apply the textures
	private GLModel[] quads;
	private int renderMode;
	private float scale = 0.0f;
	private PointF[] anchorPositions;
	private PointF center = new PointF(0.0f, 0.0f);
	private Tuple size = new Tuple(-1.0f, -1.0f);
	private float[] translation;

	//creating quads in subclasses
	protected abstract GLModel createQuad(GLSurfaceView view, float width, float height);
	
	/**
	 * Called once per pass for each quad during drawAll, after its model matrix is set and before
	 * it is drawn.
	 */
	protected abstract void applyQuadUniforms(int i, int currentPass);

	//in constructor we create quads[] to hold the count of quads, also renderMode and anchorPositions
	 public CompoundRenderableObject(int quadCount, int renderMode) {
		quads = new GLModel[quadCount];
		anchorPositions = new PointF[quadCount];
		this.renderMode = renderMode;
	}

	//bounds in the context of Synergy are related to the quads correct positioning on the canvas
	private void recalculateBounds() {
		PointF mins = null;
		PointF maxs = null;
		// Every border quad defaults to quads[0], so at least one quad must be initialised before
		// anchoring.
		GLModel leftBorderQuad = quads[0];
		GLModel rightBorderQuad = quads[0];
		GLModel topQuad = quads[0];
		GLModel bottomQuad = quads[0];

		//loops through the anchor positions of the quads
		//and saves the corresponding quad which has its border on the edge of the canvas
		for (int i = 0; i < anchorPositions.length; i++) {
			if (anchorPositions[i] == null)
				continue;
			// The first anchored quad seeds both extremes; later ones only widen them.
			if (mins == null && maxs == null) {
				mins = new PointF(anchorPositions[i].x, anchorPositions[i].y);
				maxs = new PointF(anchorPositions[i].x, anchorPositions[i].y);
			} else {
				if (mins.x > anchorPositions[i].x) {
					mins.x = anchorPositions[i].x;
					leftBorderQuad = quads[i];
				}
				// mins.y holds the largest y (top) and maxs.y the smallest (bottom); the
				// comparisons are inverted on purpose for y.
				if (mins.y < anchorPositions[i].y) {
					mins.y = anchorPositions[i].y;
					topQuad = quads[i];
				}
				if (maxs.x < anchorPositions[i].x) {
					maxs.x = anchorPositions[i].x;
					rightBorderQuad = quads[i];
				}
				if (maxs.y > anchorPositions[i].y) {
					maxs.y = anchorPositions[i].y;
					bottomQuad = quads[i];
				}
			}
		}

		//now center the canvas
		float x = maxs.x - ((maxs.x - mins.x) / 2.0f);
		// Midpoint of top and bottom; e.g. top 5 and bottom -3 give 5 - 8/2 = 1.
		float y = mins.y - ((mins.y - maxs.y) / 2.0f);
		center.set(x, y);

		//finally set the bounds, including half the size of each border quad
		float width = (maxs.x + (Float)rightBorderQuad.getSize().a / 2.0f) - (mins.x - (Float)leftBorderQuad.getSize().a / 2.0f);
		float height = (mins.y + (Float)topQuad.getSize().b / 2.0f) - (maxs.y - (Float)bottomQuad.getSize().b / 2.0f);
		
		size = new Tuple(width, height);
	}

	//releases every quad
	public void update() {
		for(int i = 0; i < quads.length; i++){
			quads[i].release();
		}
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setTranslation(float x, float y) {
		if (translation == null) {
			translation = new float[2];
		}
		translation[0] = x;
		translation[1] = y;
	}

	//deletes the textures of one quad
	public void renderQuad(int i) {
		quads[i].deleteTextures();
	}

	public void initQuad(int i, GLSurfaceView view, float width, float height) {
		// Guards the index because quads is fixed-size, sized by the constructor.
		if (i < 0 || i >= quads.length) {
			throw new RuntimeException("CompoundRenderableObject. Quad index out of bounds");
		}
		quads[i] = createQuad(view, width, height);
		quads[i].createVertexBuffer();
		
		quads[i].setProgram(renderMode);
		quads[i].setViewMatrix(viewMatrix);
		quads[i].setProjectionMatrix(projectionMatrix);
	}

	/* we use anchors to hold the location of the quads relative to each other
	 * In short:
	 * We know how the quads are positioned, either widthwise or heightwise
	 * then we calculate the bounds to properly center the canvas
	 */
	public void anchorQuad(int quad, Anchor position, int anchor) {
		// An anchor of -1 places the quad at the origin, so it is the root others are placed
		// against; position is ignored.
		if (anchor == -1) {
			anchorPositions[quad] = new PointF(0.0f, 0.0f);
			recalculateBounds();
			return;
		}
		float quadOffset, anchorRelZeroX, anchorRelZeroY;
		switch (position) {
		case LeftOf:

			quadOffset = -(Float) quads[anchor].getSize().a / 2.0f;
			// Edge of the reference quad, then half this quad's width further out, so the two
			// edges touch.
			anchorRelZeroX = anchorPositions[anchor].x + quadOffset;
			anchorPositions[quad] = new PointF(-(Float) quads[quad].getSize().a / 2.0f + anchorRelZeroX, anchorPositions[anchor].y);

			break;
		case RightOf:

			quadOffset = (Float) quads[anchor].getSize().a / 2.0f;
			anchorRelZeroX = anchorPositions[anchor].x + quadOffset;
			anchorPositions[quad] = new PointF((Float) quads[quad].getSize().a / 2.0f + anchorRelZeroX, anchorPositions[anchor].y);

			break;
		case BottomOf:

			quadOffset = -(Float) quads[anchor].getSize().b / 2.0f;
			anchorRelZeroY = anchorPositions[anchor].y + quadOffset;
			anchorPositions[quad] = new PointF(anchorPositions[anchor].x, -(Float) quads[quad].getSize().b / 2.0f + anchorRelZeroY);

			break;
		case TopOf:

			quadOffset = (Float) quads[anchor].getSize().b / 2.0f;
			anchorRelZeroY = anchorPositions[anchor].y + quadOffset;
			anchorPositions[quad] = new PointF(anchorPositions[anchor].x, (Float) quads[quad].getSize().b / 2.0f + anchorRelZeroY);
			
			break;
		}

		//after each quad center has changed, we need to repeat the procedure
		recalculateBounds();
	}

	/**
	 * Requires initQuad(index) first; quads start null.
	 */
	public void setTextures(int index, String... textures) {
		quads[index].loadTextures(textures);
	}

	public void setUniformFloat(String uniform, float value) {
		int loc;
		// Applies to each quad's location in the currently bound program; the caller must have
		// bound it.
		for (int i = 0; i < quads.length; i++) {
			loc = quads[i].getUniformLocation(uniform);
			GLES20.glUniform1f(loc, value);
		}

	}

	public void setUniformVec4(String uniform, float x, float y, float z, float w) {
		int loc;
		for (int i = 0; i < quads.length; i++) {
			loc = quads[i].getUniformLocation(uniform);
			GLES20.glUniform4f(loc, x, y, z, w);
		}
	}

	private float[] viewMatrix;
	protected float[] projectionMatrix;
	public void setViewMatrix(float[] matrix) {
		viewMatrix = matrix;
		for(GLModel q : quads)
			q.setViewMatrix(matrix);
	}

	public void setProjectionMatrix(float[] matrix) {
		projectionMatrix = matrix;
		for(GLModel q : quads)
			q.setProjectionMatrix(matrix);
	}
	//important call for actual rendering, called by the renderables
	public void drawAll(int currentPass) {
		for (int i = 0; i < quads.length; i++) {
			//reset to the identity matrix
			 quads[i].resetModelMatrix();
			//move the quad to its anchor position at the depth given by scale
			quads[i].translate(anchorPositions[i].x, anchorPositions[i].y, scale);
			quads[i].translate(-center.x, -center.y, 0f);
			if (translation != null) {
				quads[i].translate(translation[0], translation[1], 0);
			}
			// Runs passes 0 to currentPass-1; drawAll(0) would draw with no per-quad uniforms.
			for (int j = 0; j < currentPass; j++) {
				//actual setting uniforms goes in here
				applyQuadUniforms(i, j);
			}
			//finally draw the quad
			quads[i].draw();
		}
	}

	//true once every quad is loaded
	public boolean isLoaded() {
		// Throws if any quad slot was never initialised.
		for(GLModel q : quads)
			if(!q.isLoaded())
				return false;
		return true;
	}

	//setter/getter
	public int getRenderMode() {
		return renderMode;
	}
	public void setRenderMode(int programIndex) {
		this.renderMode = programIndex;
		for(int i = 0; i < quads.length; i++) {
			// Every quad must already be initialised or this throws.
			quads[i].setProgram(this.renderMode);
		}
	}

	public int getCurrentProgram() {
		int[] result = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, result, 0);
		return result[0];
	}
	public PointF getAnchorPosition(int anchor) {
		return anchorPositions[anchor];
	}
	public PointF getCenter() {
		return center;
	}
	public float[] getQuadMatrix(int quad) {
		return quads[quad].getModelMatrix();
	}
	public Tuple getSize() {
		return size;
	}
	public GLModel getQuad(int quad) {
		return quads[quad];
	}
}
