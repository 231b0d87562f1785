#version 100
precision mediump float;
// Alpha texture (ETC1 has no alpha: its red channel is used).
uniform sampler2D u_Texture0;
varying vec2 v_TexCoordinate;
varying vec2 v_Position;
// Per drop: centre, radius, ring width and colour.
uniform vec2 dropPointsCoord0; uniform float distance0, trailLength0; uniform vec4 u_HighlightColor0;
uniform vec2 dropPointsCoord1; uniform float distance1, trailLength1; uniform vec4 u_HighlightColor1;
uniform vec2 dropPointsCoord2; uniform float distance2, trailLength2; uniform vec4 u_HighlightColor2;
uniform vec2 dropPointsCoord3; uniform float distance3, trailLength3; uniform vec4 u_HighlightColor3;
uniform vec2 dropPointsCoord4; uniform float distance4, trailLength4; uniform vec4 u_HighlightColor4;
uniform vec2 dropPointsCoord5; uniform float distance5, trailLength5; uniform vec4 u_HighlightColor5;
uniform vec2 dropPointsCoord6; uniform float distance6, trailLength6; uniform vec4 u_HighlightColor6;
uniform vec2 dropPointsCoord7; uniform float distance7, trailLength7; uniform vec4 u_HighlightColor7;
uniform vec2 dropPointsCoord8; uniform float distance8, trailLength8; uniform vec4 u_HighlightColor8;
uniform vec2 dropPointsCoord9; uniform float distance9, trailLength9; uniform vec4 u_HighlightColor9;

float ring(vec2 centre, float radius, float width) {
	return clamp(1.0 - abs(length(v_Position - centre) - radius) / width, 0.0, 1.0);
}

// Faint alpha texture, lit in each colour where a ring passes.
void main() {
	vec4 c = vec4(0.2);
	c += u_HighlightColor0 * ring(dropPointsCoord0, distance0, trailLength0);
	c += u_HighlightColor1 * ring(dropPointsCoord1, distance1, trailLength1);
	c += u_HighlightColor2 * ring(dropPointsCoord2, distance2, trailLength2);
	c += u_HighlightColor3 * ring(dropPointsCoord3, distance3, trailLength3);
	c += u_HighlightColor4 * ring(dropPointsCoord4, distance4, trailLength4);
	c += u_HighlightColor5 * ring(dropPointsCoord5, distance5, trailLength5);
	c += u_HighlightColor6 * ring(dropPointsCoord6, distance6, trailLength6);
	c += u_HighlightColor7 * ring(dropPointsCoord7, distance7, trailLength7);
	c += u_HighlightColor8 * ring(dropPointsCoord8, distance8, trailLength8);
	c += u_HighlightColor9 * ring(dropPointsCoord9, distance9, trailLength9);
	gl_FragColor = vec4(c.rgb, min(c.a, 1.0) * texture2D(u_Texture0, v_TexCoordinate).r);
}
